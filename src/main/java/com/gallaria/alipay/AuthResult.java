/*
 * Parses the map an authorization call returns into a status, a result code and an auth code, all
 * set once in the constructor and then only read through the getters.
 */
package com.gallaria.alipay;

import java.util.Map;

/**
 * The result map of AuthTask.authV2. Its "result" text holds "key=value" pairs joined by "&",
 * among them result_code and auth_code; removeBrackets strips quotes around each value.
 */
public class AuthResult {
    private final String resultStatus;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        // A null map or a missing "result" entry leaves the codes null; the status is still read
        // when only "result" is missing.
        resultStatus = rawResult == null ? null : rawResult.get("resultStatus");
        String result = rawResult == null ? null : rawResult.get("result");
        if (result == null)
            return;
        // Each "&"-separated pair is split at its first "=", so a value may itself contain "=";
        // pairs without "=" are skipped, and keys other than result_code and auth_code are
        // ignored.
        for (String pair : result.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0)
                continue;
            String value = pair.substring(eq + 1);
            // Quotes are stripped only when both ends are quotes, so with removeBrackets
            // auth_code="A1" yields A1, while a value with a lone quote is kept as is.
            if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
                value = value.substring(1, value.length() - 1);
            switch (pair.substring(0, eq)) {
                case "result_code": resultCode = value; break;
                case "auth_code": authCode = value; break;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
