/*
 * Immutable snapshot of one test enrollment: test name and id, enrolled variant name, id and
 * index, end date and participation date. Only the test name, variant name and a participation
 * flag are exposed, plus a toString that joins every field.
 */
package com.apptimize;

import java.util.Date;

public class ApptimizeTestInfo {
    private final String testName;
    private final Long testId;
    private final String enrolledVariantName;
    private final Long enrolledVariantId;
    private final Date testEndedDate;
    private final Date participationDate;
    private final Integer variantIndex;

    ApptimizeTestInfo(String testName, Long testId, String enrolledVariantName, Long enrolledVariantId, Date testEndedDate, Date participationDate, Integer variantIndex) {
        this.testName = testName;
        this.testId = testId;
        this.enrolledVariantName = enrolledVariantName;
        this.enrolledVariantId = enrolledVariantId;
        this.testEndedDate = testEndedDate;
        this.participationDate = participationDate;
        this.variantIndex = variantIndex;
    }

    public String getTestName() {
        return testName;
    }

    public String getEnrolledVariantName() {
        return enrolledVariantName;
    }

    /**
     * Participation rests only on a non-null participation date; the end date plays no part.
     */
    public boolean userHasParticipated() {
        return participationDate != null;
    }

    @Override
    public String toString() {
        // Null fields print as "null" through concatenation, e.g. "checkout/7: blue/12 index 1,
        // ended null, participated null".
        return testName + "/" + testId + ": " + enrolledVariantName + "/" + enrolledVariantId + " index " + variantIndex
                + ", ended " + testEndedDate + ", participated " + participationDate;
    }
}
