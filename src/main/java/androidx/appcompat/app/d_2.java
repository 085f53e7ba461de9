package androidx.appcompat.app;

/**
 * String-concatenation helpers that the compiler outlined from the callers' code; no library holds them.
 */
public final class d_2 {
    private d_2() {
    }

    public static String b(String first, String second) {
        return first + second;
    }

    public static String c(String first, String second, String third) {
        return first + second + third;
    }

    public static String d(StringBuilder sb, String first, String second) {
        sb.append(first);
        sb.append(second);
        return sb.toString();
    }

    public static StringBuilder e(String s) {
        return new StringBuilder(s);
    }
}
