/*
 * Holds the integer ids of the app's Android resources, grouped by kind into nested classes, plus
 * attribute arrays with index constants into them. Every id reads as 0xPPTTEEEE: the top byte is
 * the package (0x7f for the app, 0x01 for the framework), the next byte is the resource type and
 * the low 16 bits are the entry. Each nested class shares one type byte, so all its values sit in
 * one narrow range. The initialised int constants are compile-time constants that javac copies
 * into the code that uses them, so a changed value reaches callers only after they are recompiled.
 */
package app.resources;

// Each constant is named after its resource id in hex.
public final class ResourceIds {
    /**
     * Attribute ids, type byte 0x03. Example: attr_7f03002f is 0x7f000000 + 0x030000 + 0x2f =
     * 2130706432 + 196608 + 47 = 2130903087. Because the top byte is at most 0x7f, bit 31 stays
     * clear and every id here is a positive int. Several of these values reappear as elements of
     * the StyleableIds arrays.
     */
    public static final class AttrIds {
        public static final int attr_7f03002f = 2130903087;
        public static final int attr_7f030158 = 2130903384;
        public static final int attr_7f030159 = 2130903385;
        public static final int attr_7f03015a = 2130903386;
        public static final int attr_7f03015b = 2130903387;
        public static final int attr_7f03015c = 2130903388;
        public static final int attr_7f03015f = 2130903391;
        public static final int attr_7f030161 = 2130903393;
        public static final int attr_7f030162 = 2130903394;
        public static final int attr_7f030163 = 2130903395;
        public static final int attr_7f030164 = 2130903396;
        public static final int attr_7f030165 = 2130903397;
        public static final int attr_7f030166 = 2130903398;
        public static final int attr_7f030168 = 2130903400;
        public static final int attr_7f030169 = 2130903401;
        public static final int attr_7f03016a = 2130903402;
        public static final int attr_7f0301c2 = 2130903490;
        public static final int attr_7f030269 = 2130903657;
        public static final int attr_7f03026a = 2130903658;
        public static final int attr_7f03028d = 2130903693;
        public static final int attr_7f030293 = 2130903699;
        public static final int attr_7f030315 = 2130903829;
    }

    /**
     * Boolean resource ids, type byte 0x05: the base 0x7f050000 is 2131034112, so bool_7f0501c6 is
     * 2131034112 + 454 = 2131034566.
     */
    public static final class BoolIds {
        public static final int bool_7f0501c6 = 2131034566;
        public static final int bool_7f0501c7 = 2131034567;
        public static final int bool_7f0501d6 = 2131034582;
        public static final int bool_7f0501d9 = 2131034585;
    }

    /**
     * Color ids, type byte 0x06, base 2131099648. Declaration order is not sorted and carries no
     * meaning; only each value matters, e.g. color_7f06005d = 2131099648 + 93 = 2131099741.
     */
    public static final class ColorIds {
        public static final int color_7f060155 = 2131099989;
        public static final int color_7f060156 = 2131099990;
        public static final int color_7f06005d = 2131099741;
        public static final int color_7f06005e = 2131099742;
        public static final int color_7f06005f = 2131099743;
        public static final int color_7f060060 = 2131099744;
        public static final int color_7f060061 = 2131099745;
        public static final int color_7f060062 = 2131099746;
        public static final int color_7f060063 = 2131099747;
        public static final int color_7f06009d = 2131099805;
        public static final int color_7f06009e = 2131099806;
        public static final int color_7f06009f = 2131099807;
        public static final int color_7f0600ac = 2131099820;
        public static final int color_7f0600ad = 2131099821;
        public static final int color_7f0600ae = 2131099822;
        public static final int color_7f060148 = 2131099976;
        public static final int color_7f060149 = 2131099977;
        public static final int color_7f06014a = 2131099978;
        public static final int color_7f06014b = 2131099979;
        public static final int color_7f06014c = 2131099980;
        public static final int color_7f06014d = 2131099981;
        public static final int color_7f06014e = 2131099982;
        public static final int color_7f06014f = 2131099983;
        public static final int color_7f060150 = 2131099984;
        public static final int color_7f060151 = 2131099985;
        public static final int color_7f060152 = 2131099986;
        public static final int color_7f060153 = 2131099987;
        public static final int color_7f060154 = 2131099988;
    }

    /**
     * Dimension ids, type byte 0x07, twelve consecutive entries from 0xb7 to 0xc2, so their values
     * run from 2131165367 to 2131165378 with no gaps.
     */
    public static final class DimenIds {
        public static final int dimen_7f0700b7 = 2131165367;
        public static final int dimen_7f0700b8 = 2131165368;
        public static final int dimen_7f0700b9 = 2131165369;
        public static final int dimen_7f0700ba = 2131165370;
        public static final int dimen_7f0700bb = 2131165371;
        public static final int dimen_7f0700bc = 2131165372;
        public static final int dimen_7f0700bd = 2131165373;
        public static final int dimen_7f0700be = 2131165374;
        public static final int dimen_7f0700bf = 2131165375;
        public static final int dimen_7f0700c0 = 2131165376;
        public static final int dimen_7f0700c1 = 2131165377;
        public static final int dimen_7f0700c2 = 2131165378;
    }

    /**
     * View ids, type byte 0x09; the base 0x7f090000 is 2131296256, so view_7f09000e is 2131296256
     * + 14 = 2131296270. The entries are interleaved out of numeric order, which has no effect
     * because nothing here depends on declaration order.
     */
    public static final class ViewIds {
        public static final int view_7f090028 = 2131296296;
        public static final int view_7f090029 = 2131296297;
        public static final int view_7f09002a = 2131296298;
        public static final int view_7f09002b = 2131296299;
        public static final int view_7f09002c = 2131296300;
        public static final int view_7f09002d = 2131296301;
        public static final int view_7f09002e = 2131296302;
        public static final int view_7f090037 = 2131296311;
        public static final int view_7f090039 = 2131296313;
        public static final int view_7f09003a = 2131296314;
        public static final int view_7f090041 = 2131296321;
        public static final int view_7f090042 = 2131296322;
        public static final int view_7f09004d = 2131296333;
        public static final int view_7f090057 = 2131296343;
        public static final int view_7f09007b = 2131296379;
        public static final int view_7f0900a8 = 2131296424;
        public static final int view_7f0900d2 = 2131296466;
        public static final int view_7f0900e3 = 2131296483;
        public static final int view_7f0900e5 = 2131296485;
        public static final int view_7f0900e9 = 2131296489;
        public static final int view_7f0900eb = 2131296491;
        public static final int view_7f0900f0 = 2131296496;
        public static final int view_7f0900f6 = 2131296502;
        public static final int view_7f0900f7 = 2131296503;
        public static final int view_7f090127 = 2131296551;
        public static final int view_7f090128 = 2131296552;
        public static final int view_7f09000e = 2131296270;
        public static final int view_7f090129 = 2131296553;
        public static final int view_7f09000f = 2131296271;
        public static final int view_7f09012a = 2131296554;
        public static final int view_7f090010 = 2131296272;
        public static final int view_7f090152 = 2131296594;
        public static final int view_7f090011 = 2131296273;
        public static final int view_7f090153 = 2131296595;
        public static final int view_7f090012 = 2131296274;
        public static final int view_7f0901b1 = 2131296689;
        public static final int view_7f090013 = 2131296275;
        public static final int view_7f0901b2 = 2131296690;
        public static final int view_7f090014 = 2131296276;
        public static final int view_7f0901b3 = 2131296691;
        public static final int view_7f090015 = 2131296277;
        public static final int view_7f0901b4 = 2131296692;
        public static final int view_7f090016 = 2131296278;
        public static final int view_7f0901b8 = 2131296696;
        public static final int view_7f090017 = 2131296279;
        public static final int view_7f0901ba = 2131296698;
        public static final int view_7f090018 = 2131296280;
        public static final int view_7f0901bb = 2131296699;
        public static final int view_7f090019 = 2131296281;
        public static final int view_7f0901bc = 2131296700;
        public static final int view_7f09001a = 2131296282;
        public static final int view_7f0901c6 = 2131296710;
        public static final int view_7f09001b = 2131296283;
        public static final int view_7f0901c7 = 2131296711;
        public static final int view_7f09001c = 2131296284;
        public static final int view_7f0901db = 2131296731;
        public static final int view_7f09001d = 2131296285;
        public static final int view_7f0901dc = 2131296732;
        public static final int view_7f09001e = 2131296286;
        public static final int view_7f09001f = 2131296287;
        public static final int view_7f090020 = 2131296288;
        public static final int view_7f090021 = 2131296289;
        public static final int view_7f090022 = 2131296290;
        public static final int view_7f090023 = 2131296291;
        public static final int view_7f090024 = 2131296292;
        public static final int view_7f090025 = 2131296293;
        public static final int view_7f090026 = 2131296294;
        public static final int view_7f090027 = 2131296295;
    }

    /**
     * Style id, type byte 0x0a: 2131361792 + 0x17 (23) = 2131361815.
     */
    public static final class StyleIds {
        public static final int style_7f0a0017 = 2131361815;
    }

    /**
     * String ids, type byte 0x0c, base 2131492864; string_7f0c0022 adds 34 to give 2131492898.
     */
    public static final class StringIds {
        public static final int string_7f0c0022 = 2131492898;
        public static final int string_7f0c0069 = 2131492969;
        public static final int string_7f0c006a = 2131492970;
        public static final int string_7f0c0071 = 2131492977;
        public static final int string_7f0c0072 = 2131492978;
        public static final int string_7f0c0076 = 2131492982;
        public static final int string_7f0c0077 = 2131492983;
    }

    /**
     * Array resource id, type byte 0x11: base 2131820544 plus 0xd9 (217) gives 2131820761.
     */
    public static final class ArrayIds {
        public static final int array_7f1100d9 = 2131820761;
    }

    /**
     * Menu ids, type byte 0x12, base 2131886080; menu_7f1201a6 adds 0x1a6 (422) to give
     * 2131886502.
     */
    public static final class MenuIds {
        public static final int menu_7f1201a6 = 2131886502;
        public static final int menu_7f1201a7 = 2131886503;
        public static final int menu_7f1201a9 = 2131886505;
        public static final int menu_7f1201ac = 2131886508;
        public static final int menu_7f1201ae = 2131886510;
        public static final int menu_7f12028e = 2131886734;
        public static final int menu_7f12028f = 2131886735;
    }

    // Attribute arrays are named after their first and last attribute id;
    // each index constant is named after its array and the attribute it points to.
    public static final class StyleableIds {
        /**
         * Each int[] holds attribute ids in ascending order, with framework ids (0x01...) before
         * app ids (0x7f...). It is filled in the static block below, and the constants that follow
         * are positions in it. Example: attrs_010101a5_7f0301be_7f03002f = 3, and element 3 of the
         * array is 2130903087, the value of attr_7f03002f. Inserting an id shifts every later
         * position, so the index constants after it must move too.
         */
        public static final int[] attrs_010101a5_7f0301be;
        public static final int attrs_010101a5_7f0301be_010101a5 = 0;
        public static final int attrs_010101a5_7f0301be_0101031f = 1;
        public static final int attrs_010101a5_7f0301be_01010647 = 2;
        public static final int attrs_010101a5_7f0301be_7f03002f = 3;
        public static final int attrs_010101a5_7f0301be_7f0301be = 4;
        /**
         * App attributes only, seven consecutive entries from 0x161 to 0x167; index n points at
         * 0x7f030161 + n, e.g. index 6 gives 2130903040 + 359 = 2130903399.
         */
        public static final int[] attrs_7f030161_7f030167;
        public static final int attrs_7f030161_7f030167_7f030161 = 0;
        public static final int attrs_7f030161_7f030167_7f030162 = 1;
        public static final int attrs_7f030161_7f030167_7f030163 = 2;
        public static final int attrs_7f030161_7f030167_7f030164 = 3;
        public static final int attrs_7f030161_7f030167_7f030165 = 4;
        public static final int attrs_7f030161_7f030167_7f030166 = 5;
        public static final int attrs_7f030161_7f030167_7f030167 = 6;
        /**
         * Five framework ids followed by five app ids; the app part starts at index 5, which holds
         * 2130903391, the value of attr_7f03015f.
         */
        public static final int[] attrs_01010532_7f030315;
        public static final int attrs_01010532_7f030315_01010532 = 0;
        public static final int attrs_01010532_7f030315_01010533 = 1;
        public static final int attrs_01010532_7f030315_0101053f = 2;
        public static final int attrs_01010532_7f030315_0101056f = 3;
        public static final int attrs_01010532_7f030315_01010570 = 4;
        public static final int attrs_01010532_7f030315_7f03015f = 5;
        public static final int attrs_01010532_7f030315_7f030168 = 6;
        public static final int attrs_01010532_7f030315_7f030169 = 7;
        public static final int attrs_01010532_7f030315_7f03016a = 8;
        public static final int attrs_01010532_7f030315_7f030315 = 9;
        /**
         * Framework attributes only, so every element starts with 0x0101; index 0 is 16842752 +
         * 0x19d (413) = 16843165.
         */
        public static final int[] attrs_0101019d_01010513;
        public static final int attrs_0101019d_01010513_0101019d = 0;
        public static final int attrs_0101019d_01010513_0101019e = 1;
        public static final int attrs_0101019d_01010513_010101a1 = 2;
        public static final int attrs_0101019d_01010513_010101a2 = 3;
        public static final int attrs_0101019d_01010513_010101a3 = 4;
        public static final int attrs_0101019d_01010513_010101a4 = 5;
        public static final int attrs_0101019d_01010513_01010201 = 6;
        public static final int attrs_0101019d_01010513_0101020b = 7;
        public static final int attrs_0101019d_01010513_01010510 = 8;
        public static final int attrs_0101019d_01010513_01010511 = 9;
        public static final int attrs_0101019d_01010513_01010512 = 10;
        public static final int attrs_0101019d_01010513_01010513 = 11;
        /**
         * Two framework ids; index 1 holds 16844052, which is 16842752 + 0x514 (1300).
         */
        public static final int[] attrs_010101a5_01010514;
        public static final int attrs_010101a5_01010514_010101a5 = 0;
        public static final int attrs_010101a5_01010514_01010514 = 1;
        /**
         * Twelve ids, three from the framework and nine from the app, again in ascending order.
         */
        public static final int[] attrs_010100c4_7f030293;
        /**
         * Unlike the groups above, these index constants have no initializer and are assigned in
         * the static block. That makes them not compile-time constants: they are not inlined into
         * other classes and cannot be used as case labels in a switch.
         */
        public static final int attrs_010100c4_7f030293_010100c4;
        public static final int attrs_010100c4_7f030293_010100eb;
        public static final int attrs_010100c4_7f030293_010100f1;
        public static final int attrs_010100c4_7f030293_7f030158;
        public static final int attrs_010100c4_7f030293_7f030159;
        public static final int attrs_010100c4_7f030293_7f03015a;
        public static final int attrs_010100c4_7f030293_7f03015b;
        public static final int attrs_010100c4_7f030293_7f03015c;
        public static final int attrs_010100c4_7f030293_7f0301c2;
        public static final int attrs_010100c4_7f030293_7f03026a;
        public static final int attrs_010100c4_7f030293_7f03028d;
        public static final int attrs_010100c4_7f030293_7f030293;

        static {
            // The JVM runs this block once, during class initialisation and before callers read
            // any field of StyleableIds. Each array length matches its index constants, e.g. the
            // fifth array has two elements, for indices 0 and 1.
            attrs_010101a5_7f0301be = new int[]{16843173, 16843551, 16844359, 2130903087, 2130903486};
            attrs_7f030161_7f030167 = new int[]{2130903393, 2130903394, 2130903395, 2130903396, 2130903397, 2130903398, 2130903399};
            attrs_01010532_7f030315 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903391, 2130903400, 2130903401, 2130903402, 2130903829};
            attrs_0101019d_01010513 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
            attrs_010101a5_01010514 = new int[]{16843173, 16844052};
            attrs_010100c4_7f030293 = new int[]{16842948, 16842987, 16842993, 2130903384, 2130903385, 2130903386, 2130903387, 2130903388, 2130903490, 2130903658, 2130903693, 2130903699};
            // Each value is the position of the id named at the end of the constant within
            // attrs_010100c4_7f030293; e.g. position 8 holds 2130903490, the value of
            // attr_7f0301c2, so attrs_010100c4_7f030293_7f0301c2 is 8.
            attrs_010100c4_7f030293_010100c4 = 0;
            attrs_010100c4_7f030293_010100eb = 1;
            attrs_010100c4_7f030293_010100f1 = 2;
            attrs_010100c4_7f030293_7f030158 = 3;
            attrs_010100c4_7f030293_7f030159 = 4;
            attrs_010100c4_7f030293_7f03015a = 5;
            attrs_010100c4_7f030293_7f03015b = 6;
            attrs_010100c4_7f030293_7f03015c = 7;
            attrs_010100c4_7f030293_7f0301c2 = 8;
            attrs_010100c4_7f030293_7f03026a = 9;
            attrs_010100c4_7f030293_7f03028d = 10;
            // The last index, 11, is the array length minus one.
            attrs_010100c4_7f030293_7f030293 = 11;
        }
    }
}
