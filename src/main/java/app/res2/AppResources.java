/*
 * Constant tables of resource ids, grouped by resource kind into nested classes, plus styleable
 * index constants and attribute id arrays. Nothing here is computed, so editing a value by hand
 * silently points that name at a different resource.
 */
package app.res2;

public final class AppResources {
	/**
	 * Every id here shares the upper half 0x7f03, and several reappear in decimal inside the
	 * StyleableIds arrays.
	 */
	public static final class AttrIds {
		public static final int
			attrA = 0x7f03002f,
			attrB = 0x7f03015f,
			attrC = 0x7f030161,
			attrD = 0x7f030162,
			attrE = 0x7f030163,
			attrF = 0x7f030164,
			attrG = 0x7f030165,
			attrH = 0x7f030166,
			attrI = 0x7f030168,
			attrJ = 0x7f030169,
			attrK = 0x7f03016a,
			attrL = 0x7f030315;
	}

	/**
	 * All four color ids share the upper half 0x7f05.
	 */
	public static final class ColorIds {
		public static final int
			colorA = 0x7f0501c6,
			colorB = 0x7f0501c7,
			colorC = 0x7f0501d6,
			colorD = 0x7f0501d9;
	}

	/**
	 * Runs of consecutive ids, from 0x7f06005d to 0x7f060063 and from 0x7f060148 to 0x7f060156,
	 * all with the upper half 0x7f06.
	 */
	public static final class StringIds {
		public static final int
			stringA = 0x7f06005d,
			stringB = 0x7f06005e,
			stringC = 0x7f06005f,
			stringD = 0x7f060060,
			stringE = 0x7f060061,
			stringF = 0x7f060062,
			stringG = 0x7f060063,
			stringH = 0x7f060148,
			stringI = 0x7f060149,
			stringJ = 0x7f06014a,
			stringK = 0x7f06014b,
			stringL = 0x7f06014c,
			stringM = 0x7f06014d,
			stringN = 0x7f06014e,
			stringO = 0x7f06014f,
			stringP = 0x7f060150,
			stringQ = 0x7f060151,
			stringR = 0x7f060152,
			stringS = 0x7f060153,
			stringT = 0x7f060154,
			stringU = 0x7f060155,
			stringV = 0x7f060156;
	}

	/**
	 * Twelve consecutive ids, from 0x7f0700b7 to 0x7f0700c2.
	 */
	public static final class DimenIds {
		public static final int
			dimenA = 0x7f0700b7,
			dimenB = 0x7f0700b8,
			dimenC = 0x7f0700b9,
			dimenD = 0x7f0700ba,
			dimenE = 0x7f0700bb,
			dimenF = 0x7f0700bc,
			dimenG = 0x7f0700bd,
			dimenH = 0x7f0700be,
			dimenI = 0x7f0700bf,
			dimenJ = 0x7f0700c0,
			dimenK = 0x7f0700c1,
			dimenL = 0x7f0700c2;
	}

	/**
	 * Ids are not contiguous, for example 0x7f090037 is followed by 0x7f090039, so no constant can
	 * be derived from its neighbour by adding one.
	 */
	public static final class IdIds {
		public static final int
			idA = 0x7f090037,
			idB = 0x7f090039,
			idC = 0x7f09003a,
			idD = 0x7f090041,
			idE = 0x7f090042,
			idF = 0x7f09004d,
			idG = 0x7f090057,
			idH = 0x7f09007b,
			idI = 0x7f0900d2,
			idJ = 0x7f0900e3,
			idK = 0x7f0900e5,
			idL = 0x7f0900e9,
			idM = 0x7f0900eb,
			idN = 0x7f0900f6,
			idO = 0x7f0900f7,
			idP = 0x7f090127,
			idQ = 0x7f090128,
			idR = 0x7f090129,
			idS = 0x7f09012a,
			idT = 0x7f090152,
			idU = 0x7f090153,
			idV = 0x7f0901ba,
			idW = 0x7f0901bb,
			idX = 0x7f0901bc,
			idY = 0x7f0901c6,
			idZ = 0x7f0901c7,
			idBig = 0x7f0901db,
			idBig2 = 0x7f0901dc;
	}

	/**
	 * The only layout id here.
	 */
	public static final class LayoutIds {
		public static final int layoutA = 0x7f0a0017;
	}

	/**
	 * The values are in pairs of adjacent ids with gaps between the pairs.
	 */
	public static final class MipmapIds {
		public static final int
			mipmapA = 0x7f0c0069,
			mipmapB = 0x7f0c006a,
			mipmapC = 0x7f0c0071,
			mipmapD = 0x7f0c0072,
			mipmapE = 0x7f0c0076,
			mipmapF = 0x7f0c0077;
	}

	/**
	 * The only raw id here.
	 */
	public static final class RawIds {
		public static final int rawA = 0x7f1100d9;
	}

	/**
	 * Two separate runs share the upper half 0x7f12: 0x7f1201a6 to 0x7f1201ae and 0x7f12028e to
	 * 0x7f12028f.
	 */
	public static final class StyleIds {
		public static final int
			styleA = 0x7f1201a6,
			styleB = 0x7f1201a7,
			styleC = 0x7f1201a9,
			styleD = 0x7f1201ac,
			styleE = 0x7f1201ae,
			styleF = 0x7f12028e,
			styleG = 0x7f12028f;
	}

	/**
	 * The five index blocks each restart at zero and have 12, 2, 5, 7 and 10 entries, the same
	 * lengths as attrsFourth, attrsFifth, attrsFirst, attrsSecond and attrsThird.
	 */
	public static final class StyleableIds {
		public static final int
			indexA = 0,
			indexB = 1,
			indexC = 2,
			indexD = 3,
			indexE = 4,
			indexF = 5,
			indexG = 6,
			indexH = 7,
			indexI = 8,
			indexJ = 9,
			indexK = 10,
			indexL = 11;
		/**
		 * These repeat the values of indexA and indexB, so an index means something only together
		 * with the array it is used on.
		 */
		public static final int
			indexN = 0,
			indexO = 1;
		public static final int
			indexb = 0,
			indexc = 1,
			indexd = 2,
			indexe = 3,
			indexf = 4;
		public static final int
			indexh = 0,
			indexi = 1,
			indexj = 2,
			indexk = 3,
			indexl = 4,
			indexm = 5,
			indexn = 6;
		public static final int
			indexp = 0,
			indexq = 1,
			indexr = 2,
			indexs = 3,
			indext = 4,
			indexu = 5,
			indexv = 6,
			indexw = 7,
			indexx = 8,
			indexy = 9;

		/**
		 * Every array is in ascending order. The large entries are AttrIds constants written in
		 * decimal: 2130903087 is 0x7f03002f (attrA), 2130903393 is 0x7f030161 (attrC), and
		 * 2130903829 is 0x7f030315 (attrL).
		 */
		public static final int[]
			attrsFirst = {
				16843173, 16843551, 16844359, 2130903087, 2130903486
			},
			attrsSecond = {
				2130903393, 2130903394, 2130903395, 2130903396, 2130903397, 2130903398, 2130903399
			},
			attrsThird = {
				16844082, 16844083, 16844095, 16844143, 16844144, 2130903391, 2130903400, 2130903401, 2130903402, 2130903829
			},
			attrsFourth = {
				16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051
			},
			attrsFifth = {
				16843173, 16844052
			};
	}
}
