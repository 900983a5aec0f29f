/*
 * Holds compile-time integer identifiers for drawable resources, grouped in the nested Drawable
 * class. They are static final int constants, so Java copies their values into each class that
 * uses them at compile time, and a changed value reaches only the callers that are recompiled. The
 * numeric names cover ic_0 to ic_9 and ic_43 to ic_140. Their values rise by one in the string
 * order of the names, not in numeric order.
 */
package com.beltarex.resources;

/**
 * Final, so it can't be subclassed; it serves only as a namespace for Drawable.
 */
public final class ResourceIds {

    public static final class Drawable {
        /**
         * bg sits apart from the ic_ values, with a gap before ic_0.
         */
        public static final int bg = 2131230811;

        /**
         * From here to ic_99 the values are consecutive when the names are sorted as strings:
         * ic_0, ic_1, ic_100 through ic_140, ic_2, ic_3, ic_4, ic_43 and so on.
         */
        public static final int ic_0 = 2131230846;

        public static final int ic_1 = 2131230847;

        public static final int ic_100 = 2131230848;

        public static final int ic_101 = 2131230849;

        public static final int ic_102 = 2131230850;

        public static final int ic_103 = 2131230851;

        public static final int ic_104 = 2131230852;

        public static final int ic_105 = 2131230853;

        public static final int ic_106 = 2131230854;

        public static final int ic_107 = 2131230855;

        public static final int ic_108 = 2131230856;

        public static final int ic_109 = 2131230857;

        public static final int ic_110 = 2131230858;

        public static final int ic_111 = 2131230859;

        public static final int ic_112 = 2131230860;

        public static final int ic_113 = 2131230861;

        public static final int ic_114 = 2131230862;

        public static final int ic_115 = 2131230863;

        public static final int ic_116 = 2131230864;

        public static final int ic_117 = 2131230865;

        public static final int ic_118 = 2131230866;

        public static final int ic_119 = 2131230867;

        /**
         * Declared between ic_119 and ic_120, but its value is one more than ic_140's.
         */
        public static final int ic_2 = 2131230889;

        public static final int ic_120 = 2131230868;

        public static final int ic_121 = 2131230869;

        public static final int ic_122 = 2131230870;

        public static final int ic_123 = 2131230871;

        public static final int ic_124 = 2131230872;

        public static final int ic_125 = 2131230873;

        public static final int ic_126 = 2131230874;

        public static final int ic_127 = 2131230875;

        public static final int ic_128 = 2131230876;

        public static final int ic_129 = 2131230877;

        /**
         * ic_3 likewise follows ic_2 by value, regardless of the declaration order around it.
         */
        public static final int ic_3 = 2131230890;

        public static final int ic_130 = 2131230878;

        public static final int ic_131 = 2131230879;

        public static final int ic_132 = 2131230880;

        public static final int ic_133 = 2131230881;

        public static final int ic_134 = 2131230882;

        public static final int ic_135 = 2131230883;

        public static final int ic_136 = 2131230884;

        public static final int ic_137 = 2131230885;

        public static final int ic_138 = 2131230886;

        public static final int ic_139 = 2131230887;

        /**
         * The largest numeric name; its value is one below ic_2's.
         */
        public static final int ic_140 = 2131230888;

        public static final int ic_4 = 2131230891;

        /**
         * After the single digits the names resume at 43, so a lookup built from a number between
         * 10 and 42 finds no field here.
         */
        public static final int ic_43 = 2131230892;

        public static final int ic_44 = 2131230893;

        public static final int ic_45 = 2131230894;

        public static final int ic_46 = 2131230895;

        public static final int ic_47 = 2131230896;

        public static final int ic_48 = 2131230897;

        public static final int ic_49 = 2131230898;

        /**
         * ic_5 falls between ic_49 and ic_50 by value, again following string order.
         */
        public static final int ic_5 = 2131230899;

        public static final int ic_50 = 2131230900;

        public static final int ic_51 = 2131230901;

        public static final int ic_52 = 2131230902;

        public static final int ic_53 = 2131230903;

        public static final int ic_54 = 2131230904;

        public static final int ic_55 = 2131230905;

        public static final int ic_56 = 2131230906;

        public static final int ic_57 = 2131230907;

        public static final int ic_58 = 2131230908;

        public static final int ic_59 = 2131230909;

        public static final int ic_6 = 2131230910;

        public static final int ic_60 = 2131230911;

        public static final int ic_61 = 2131230912;

        public static final int ic_62 = 2131230913;

        public static final int ic_63 = 2131230914;

        public static final int ic_64 = 2131230915;

        public static final int ic_65 = 2131230916;

        public static final int ic_66 = 2131230917;

        public static final int ic_67 = 2131230918;

        public static final int ic_68 = 2131230919;

        public static final int ic_69 = 2131230920;

        public static final int ic_7 = 2131230921;

        public static final int ic_70 = 2131230922;

        public static final int ic_71 = 2131230923;

        public static final int ic_72 = 2131230924;

        public static final int ic_73 = 2131230925;

        public static final int ic_74 = 2131230926;

        public static final int ic_75 = 2131230927;

        public static final int ic_76 = 2131230928;

        public static final int ic_77 = 2131230929;

        public static final int ic_78 = 2131230930;

        public static final int ic_79 = 2131230931;

        public static final int ic_8 = 2131230932;

        public static final int ic_80 = 2131230933;

        public static final int ic_81 = 2131230934;

        public static final int ic_82 = 2131230935;

        public static final int ic_83 = 2131230936;

        public static final int ic_84 = 2131230937;

        public static final int ic_85 = 2131230938;

        public static final int ic_86 = 2131230939;

        public static final int ic_87 = 2131230940;

        public static final int ic_88 = 2131230941;

        public static final int ic_89 = 2131230942;

        public static final int ic_9 = 2131230943;

        public static final int ic_90 = 2131230944;

        public static final int ic_91 = 2131230945;

        public static final int ic_92 = 2131230946;

        public static final int ic_93 = 2131230947;

        public static final int ic_94 = 2131230948;

        public static final int ic_95 = 2131230949;

        public static final int ic_96 = 2131230950;

        public static final int ic_97 = 2131230951;

        public static final int ic_98 = 2131230952;

        /**
         * ic_99 closes the consecutive values, and the next value used here, ic_m's, comes after a
         * gap.
         */
        public static final int ic_99 = 2131230953;

        /**
         * ic_m lies outside the numeric names and their consecutive values.
         */
        public static final int ic_m = 2131230965;

        /**
         * ic_strength_unknown and ic_unknown are consecutive with each other but separate from the
         * ic_ numbers.
         */
        public static final int ic_strength_unknown = 2131231015;

        public static final int ic_unknown = 2131231016;
    }
}
