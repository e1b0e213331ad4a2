/*
 * Validates a DimmerEntity, returning a DomainError for the first problem found, or null when it
 * passes. Callers choose the behaviour through the factories: passcodeValidator checks the
 * entity's group string as a four-digit passcode, and noOpValidator accepts anything.
 */
package app.validation;

import com.tortetra.EntouchMobile.business.DomainError;
import com.tortetra.EntouchMobile.entity.DimmerEntity;

public abstract class DimmerValidator {

    public abstract DomainError validate(DimmerEntity dimmerEntity);

    public static DimmerValidator passcodeValidator() {
        return new PasscodeFormatValidator();
    }

    public static DimmerValidator noOpValidator() {
        return new NoOpValidator();
    }

    private static class PasscodeFormatValidator extends DimmerValidator {

        @Override
        public DomainError validate(DimmerEntity dimmerEntity) {
            String passcode = dimmerEntity.group;
            // A null group passes. Otherwise it must be exactly four characters, each '0' to '9',
            // so "12a4" fails the digit check and "123" fails the length check.
            if (passcode != null) {
                if (passcode.length() != 4) {
                    return new DomainError(0, "The Passcode must be 4 numbers");
                }
                for (int i = 0; i < dimmerEntity.group.length(); i++) {
                    char c = dimmerEntity.group.charAt(i);
                    if (c < '0' || c > '9') {
                        return new DomainError(0, "The Passcode can only contain numbers");
                    }
                }
            }
            return null;
        }
    }

    private static class NoOpValidator extends DimmerValidator {
        @Override
        public DomainError validate(DimmerEntity dimmerEntity) {
            return null;
        }
    }
}
