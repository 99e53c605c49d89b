package g1;

/**
 * Holds a query string with an optional argument array; a null array binds nothing.
 */
public final class a_2 implements e_2 {
    private final String g;
    private final Object[] h;

    public a_2(String query, Object[] bindArgs) {
        this.g = query;
        this.h = bindArgs;
    }

    public a_2(String query) {
        this(query, null);
    }

    @Override
    public String b() {
        return g;
    }

    @Override
    public void a(d_2 smt) { d(smt, h); }

    // Binds each argument at its 1-based position.
    public static void d(d_2 smt, Object[] bindArgs) {
        if(bindArgs == null) { return; }
        int argCount = bindArgs.length;
        // The i + 1 offset means argument 0 binds at position 1 and argument 2 at position 3.
        for(int i = 0; i < argCount; ++i) {
            Object bindArg = bindArgs[i];
            c(smt, i + 1, bindArg);
        }
    }

    private static void c(d_2 smt, int position, Object bindArg) {

        if(bindArg == null) {
            smt.E(position);
        } else if(bindArg instanceof byte[]) {
            smt.x(position, (byte[]) bindArg);
        } else if(bindArg instanceof Float) {
            smt.o(position, (Float) bindArg);
        } else if(bindArg instanceof Double) {
            smt.o(position, (Double) bindArg);
        } else if(bindArg instanceof Long) {
            smt.t(position, (Long) bindArg);
        } else if(bindArg instanceof Integer) {
            smt.t(position, (Integer) bindArg);
        } else if(bindArg instanceof Short) {
            smt.t(position, (Short) bindArg);
        } else if(bindArg instanceof Byte) {
            smt.t(position, (Byte) bindArg);
        } else if(bindArg instanceof String) {
            smt.j(position, (String) bindArg);
        } else if(bindArg instanceof Boolean) {
            // A Boolean binds as an integer, so true becomes 1 and false becomes 0.
            boolean bool = (Boolean) bindArg;
            smt.t(position, bool ? 1 : 0);
        } else {
            // Any other type, such as Character, is rejected before anything binds at this
            // position.
            throw new IllegalArgumentException("Cannot bind " + bindArg + " at index " + position + " Supported types: null, byte[], float, double, long, int, short, byte, string");
        }
    }
}
