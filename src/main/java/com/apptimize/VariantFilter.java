/*
 * A group that accepts every VariableNode and CompoundCondition. For an IdCondition it looks up
 * the user's bucket and exposes it in bucket during the nested visit.
 */
package com.apptimize;

class VariantFilter extends ExperimentGroup {

    private final String userId;
    /**
     * Null outside an IdCondition visit; RangeFilter reads it.
     */
    Integer bucket = null;

    public VariantFilter(String userId, MatchVisitor v) {
        super(v);
        this.userId = userId;
    }

    @Override
    public boolean accepts(VariableNode event) {
        return true;
    }

    @Override
    public boolean accepts(CompoundCondition event) {
        return true;
    }

    @Override
    public boolean matches(IdCondition event) {
        // The previous value is restored afterwards so enclosing visits keep their own
        Integer old = bucket;
        try {
            // A null lookup logs a fixed info message and returns false, and the finally block
            // still restores the bucket.
            bucket = event.lookup(userId);
            if (bucket == null) {
                Log.info(ExperimentManager.TAG, warning);
                return false;
            }

            // The result of super.matches is ignored; once a bucket is found, the method returns
            // true.
            super.matches(event);
        } finally {
            bucket = old;
        }
        return true;
    }

    /**
     * Fixed text, built once by the static block below.
     */
    private static final String warning;

    static {
        // Single pass: each character is XORed with a key chosen by its position modulo 5, and the
        // interned text goes into warning.
        char[] chars = "".toCharArray();
        int len = chars.length;
        int pos = 0;
        int limit = len;
        char[] buf = chars;
        boolean needsPass = len != 1;
        while (true) {
            if (!needsPass) {
                char[] buf2 = buf;
                int j = pos;
                while (true) {
                    char ch = buf2[j];
                    int key;
                    switch (pos % 5) {
                        case 0:
                            key = 't';
                            break;
                        case 1:
                            key = 71;
                            break;
                        case 2:
                            key = 23;
                            break;
                        case 3:
                            key = 62;
                            break;
                        default:
                            key = 31;
                    }
                    buf2[j] = (char) (ch ^ key);
                    pos++;
                    if ((limit = limit) != 0) {
                        break;
                    }
                    buf2 = buf;
                    j = limit;
                }
                needsPass = true;
                continue;
            }
            if ((limit = limit) > pos) {
                needsPass = false;
                continue;
            }

            String str = new String(buf).intern();
            int j = limit;
            warning = str;
            break;
        }
    }
}
