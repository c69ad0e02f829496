/*
 * Accepts a password only if it is made up entirely of ASCII letters and digits and contains at
 * least one of each. For example, "abc123" passes, while "abcdef" and "abc_12" fail.
 */
package com.zendetor.tool;

public class PasswordValidator {

    public static boolean isValidPassword(String password) {
        boolean hasDigit = false;
        boolean hasLetter = false;

        for (int i = 0; i < password.length(); i++) {
            if (Character.isDigit(password.charAt(i))) {
                hasDigit = true;
            } else if (Character.isLetter(password.charAt(i))) {
                hasLetter = true;
            }
        }

        return hasDigit && hasLetter && password.matches("^[a-zA-Z0-9]+$");
    }

}
