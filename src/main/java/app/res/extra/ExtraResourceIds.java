/*
 * Two adjacent int resource-id constants, both in the 0x7f09 upper half.
 */
package app.res.extra;

public final class ExtraResourceIds {
	public static final class ExtraStringIds {
		public static final int
			extraStringA = 0x7f0901fb,
			extraStringB = 0x7f0901fc;
	}
}
