/*
 * Each constant builds the IPatientIdFormat for its system as a lambda. None accepts every ID,
 * null included. AHV first checks the shape against AHV_PATTERN and then checks the check digit.
 */
package ch.schiller.ecg.pdms.model.idsystem;

import java.util.regex.Pattern;

/**
 * The identification systems patient IDs can belong to.
 */
public enum EPatientIdSystem {
    /** No system: any ID is accepted. */
    None {
        @Override
        public IPatientIdFormat createFormat() {
            return patientId -> true;
        }
    },
    /**
     * Swiss social insurance number: "756.1234.5678.97" or the 13 digits alone, the last one being
     * the EAN-13 check digit of the others.
     */
    AHV {
        @Override
        public IPatientIdFormat createFormat() {
            return patientId -> {
                if (patientId == null || !AHV_PATTERN.matcher(patientId).matches()) {
                    return false;
                }
                // Dropping the dots turns both accepted forms into the same 13-digit string.
                final String digits = patientId.replace(".", "");
                int sum = 0;
                for (int i = 0; i < 12; i++) {
                    // Weights 1 and 3 alternate, starting with 1 at the first digit.
                    sum += (digits.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
                }
                // The check digit is the amount that raises the weighted sum to a multiple of 10;
                // the outer % 10 turns 10 into 0. For 756.1234.5678.97 the sum is 123, and (10 -
                // 3) % 10 = 7 matches the last digit.
                return (10 - sum % 10) % 10 == digits.charAt(12) - '0';
            };
        }
    };

    /**
     * Enum constants are created before this static field is set, so it is read only when a lambda
     * runs and never while a constant is being constructed.
     */
    private static final Pattern AHV_PATTERN = Pattern.compile("756(\\.\\d{4}\\.\\d{4}\\.\\d{2}|\\d{10})");

    /**
     * @return a new format that checks IDs of this system
     */
    public abstract IPatientIdFormat createFormat();
}
