/*
 * A message class with four ints and three floats, whose single default instance is created and
 * registered with r0_2 when the class loads. The int fields are not exposed directly: B, C and x
 * each pass a field through a converter class and replace a 0 result with 1. Generic operations on
 * the message all go through q.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public final class m4_2 extends r0_2 implements p1_2 {
    /**
     * The shared default instance; v() and q's last case both return it.
     */
    static final m4_2 zzj;
    private int zzb;
    private int zzd;
    private int zze;
    private int zzf;
    private float zzg;
    private float zzh;
    private float zzi;

    static {
        m4_2 message = new m4_2();
        zzj = message;
        // Registers the class with its default instance so r0_2 can find it by class.
        r0_2.j(m4_2.class, message);
    }

    private m4_2() {
    }

    public static m4_2 v() {
        return zzj;
    }

    /**
     * Passes zze through a3_2.b; a result of 0 becomes 1, any other result is returned as is.
     */
    public final int B() {
        int convertEnum = a3_2.b(this.zze);
        return convertEnum == 0 ? 1 : convertEnum;
    }

    /**
     * Same pattern for zzf via y2_2.b, so C never returns 0.
     */
    public final int C() {
        int k = y2_2.b(this.zzf);
        return k == 0 ? 1 : k;
    }

    // Dispatches on the requested operation index.
    @Override
    protected final Object q(int methodToInvoke, Object arg0, Object arg1) {
        // The index is shifted down by one, so an argument of 1 gives the byte 1, 3 builds data
        // from the array, 4 a new empty message, 5 a new l4_2 builder, and 6 the default instance;
        // 2 and any other value reach the throw.
        switch (methodToInvoke - 1) {
            case 0:
                return (byte) 1;
            case 2:
                // The converter objects from c3_2, a3_2 and y2_2 sit in this array between strings
                // and go to r0_2.k with the default instance.
                Object[] objects = new Object[]{"", "", c3_2.a(), "", a3_2.a(), "", y2_2.a(), "", "", ""};
                return r0_2.k(zzj, "", objects);
            case 3:
                return new m4_2();
            case 4:
                return new l4_2(null);
            case 5:
                return zzj;
            default:
                throw null;
        }
    }

    public final float s() {
        return this.zzg;
    }

    public final float t() {
        return this.zzh;
    }

    public final float u() {
        return this.zzi;
    }

    /**
     * Passes zzd through c3_2.b and maps 0 to 1, like B and C.
     */
    public final int x() {
        int convertEnum = c3_2.b(this.zzd);
        return convertEnum == 0 ? 1 : convertEnum;
    }
}
