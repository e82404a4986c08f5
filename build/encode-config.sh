#!/bin/bash
# Re-encodes src/main/assets/CISFrameworkData from src/main/config/CISFrameworkData.json.
set -euo pipefail
cd "$(dirname "$0")/.."
[ -d target/classes/com/gallaria/cisframework ] || mvn -q compile
java -cp target/classes build/EncodeConfig.java src/main/config/CISFrameworkData.json \
  src/main/assets/CISFrameworkData com.gallaria.cathospital
