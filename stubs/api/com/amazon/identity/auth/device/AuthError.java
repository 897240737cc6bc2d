// Stand-in for Login with Amazon's error (com.amazon.identity.auth.device.AuthError): a category and a typed
// code. There is no Amazon service here; the stand-ins raise it when they refuse.
package com.amazon.identity.auth.device;

public class AuthError extends Exception {

    public enum Category { UNKNOWN, ACTION, NETWORK }

    public enum Type {
        ERROR_UNKNOWN(0, Category.UNKNOWN), ERROR_NO_ACCOUNT(1, Category.ACTION);

        private final int value;
        private final Category category;

        Type(int value, Category category) {
            this.value = value;
            this.category = category;
        }

        public int value() {
            return value;
        }
    }

    private final Type type;

    public AuthError(String message, Type type) {
        super(message);
        this.type = type;
    }

    public Category getCategory() {
        return type.category;
    }

    public Type getType() {
        return type;
    }
}
