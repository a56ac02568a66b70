/*
 * Holds constant tables of integer attribute ids, one int array per styleable group, nested in
 * Styleables so that code reaches them as StyleableIds.Styleables.attrIdsNN. No method, shared
 * state or call order links them: each field is a constant array built once when Styleables is
 * initialized, and nothing in this code reads or changes them. Every array is in strictly
 * ascending order with no repeats, so small values always come before large ones within an array.
 * Several arrays share values, and three pairs hold identical contents, but each field is still
 * its own array object.
 */
package us.syvitro.marine;

// Attribute resource id arrays for styleable declarations.
public final class StyleableIds {
	/**
	 * Static nested class, so its fields are reached through the outer class name without any
	 * instance, and all array initializers run together when the class is first initialized. Each
	 * field is final, which fixes its reference but not its elements, so a store into an element
	 * changes what every reader of that field sees.
	 */
	public static final class Styleables {
		/**
		 * 29 values in ascending order. Code that reads an entry by position depends on this
		 * order, because inserting one id shifts every later index by one. It shares 2130968635,
		 * 2130968636, 2130968795, 2130969037 and 2130969107 with attrIds05, and the run 2130968707
		 * to 2130968712 with attrIds85.
		 */
		public static final int[] attrIds01 = {
			   2130968635,
			   2130968636,
			   2130968637,
			   2130968707,
			   2130968708,
			   2130968709,
			   2130968710,
			   2130968711,
			   2130968712,
			   2130968725,
			   2130968737,
			   2130968738,
			   2130968754,
			   2130968795,
			   2130968796,
			   2130968800,
			   2130968801,
			   2130968803,
			   2130968811,
			   2130968819,
			   2130968857,
			   2130968929,
			   2130968954,
			   2130968980,
			   2130968981,
			   2130969034,
			   2130969037,
			   2130969097,
			   2130969107
		};
		/**
		 * Single value, so its only valid index is 0. The same 16842931 is also the first entry of
		 * attrIds32 and attrIds45.
		 */
		public static final int[] attrIds02 = {
			   16842931
		};
		/**
		 * Single value. 16843071 is also the first entry of attrIds23, which adds twelve larger
		 * ids after it.
		 */
		public static final int[] attrIds03 = {
			   16843071
		};
		/**
		 * Empty array of length 0. A loop over it runs zero times, and any index into it throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public static final int[] attrIds04 = {
			   
		};
		public static final int[] attrIds05 = {
			   2130968635,
			   2130968636,
			   2130968686,
			   2130968795,
			   2130969037,
			   2130969107
		};
		public static final int[] attrIds06 = {
			   2130968761,
			   2130968812
		};
		/**
		 * Three consecutive ids, so index i holds 2130968610 + i. For example, index 2 gives
		 * 2130968612.
		 */
		public static final int[] attrIds07 = {
			   2130968610,
			   2130968611,
			   2130968612
		};
		/**
		 * One small value comes before seven large ones. Ascending order puts values under twenty
		 * million ahead of values over two billion in every mixed array here.
		 */
		public static final int[] attrIds08 = {
			   16842994,
			   2130968659,
			   2130968660,
			   2130968848,
			   2130968849,
			   2130968926,
			   2130969016,
			   2130969017
		};
		/**
		 * Shares its opening 16842964 with attrIds55 and attrIds90, and shares 2130968754 with
		 * attrIds55.
		 */
		public static final int[] attrIds09 = {
			   16842964,
			   16843919,
			   16844096,
			   2130968754,
			   2130968762
		};
		public static final int[] attrIds10 = {
			   2130969028,
			   2130969029
		};
		public static final int[] attrIds11 = {
			   2130968844,
			   2130968845
		};
		public static final int[] attrIds12 = {
			   16843033,
			   2130969024,
			   2130969095,
			   2130969096
		};
		public static final int[] attrIds13 = {
			   16843074,
			   2130969090,
			   2130969091,
			   2130969092
		};
		/**
		 * Both this array and attrIds15 open with 16842804. Past that first value, this array
		 * holds only small values, and attrIds15 holds only large ones.
		 */
		public static final int[] attrIds14 = {
			   16842804,
			   16843117,
			   16843118,
			   16843119,
			   16843120,
			   16843666,
			   16843667
		};
		public static final int[] attrIds15 = {
			   16842804,
			   2130968630,
			   2130968631,
			   2130968632,
			   2130968633,
			   2130968634,
			   2130968780,
			   2130969067
		};
		/**
		 * The longest array here, with 120 entries: two small values, 16842839 and 16842926,
		 * followed by 118 large ones. Its 2130969006 is also the last entry of attrIds18.
		 */
		public static final int[] attrIds16 = {
			   16842839,
			   16842926,
			   2130968576,
			   2130968577,
			   2130968578,
			   2130968579,
			   2130968580,
			   2130968581,
			   2130968582,
			   2130968583,
			   2130968584,
			   2130968585,
			   2130968586,
			   2130968587,
			   2130968588,
			   2130968590,
			   2130968591,
			   2130968592,
			   2130968593,
			   2130968594,
			   2130968595,
			   2130968596,
			   2130968597,
			   2130968598,
			   2130968599,
			   2130968600,
			   2130968601,
			   2130968602,
			   2130968603,
			   2130968604,
			   2130968605,
			   2130968606,
			   2130968609,
			   2130968614,
			   2130968615,
			   2130968616,
			   2130968617,
			   2130968629,
			   2130968650,
			   2130968653,
			   2130968654,
			   2130968655,
			   2130968656,
			   2130968657,
			   2130968661,
			   2130968662,
			   2130968677,
			   2130968678,
			   2130968692,
			   2130968693,
			   2130968694,
			   2130968695,
			   2130968696,
			   2130968697,
			   2130968698,
			   2130968699,
			   2130968700,
			   2130968701,
			   2130968719,
			   2130968733,
			   2130968734,
			   2130968740,
			   2130968742,
			   2130968746,
			   2130968747,
			   2130968750,
			   2130968751,
			   2130968753,
			   2130968800,
			   2130968810,
			   2130968846,
			   2130968847,
			   2130968850,
			   2130968851,
			   2130968852,
			   2130968853,
			   2130968854,
			   2130968855,
			   2130968856,
			   2130968942,
			   2130968944,
			   2130968945,
			   2130968953,
			   2130968955,
			   2130968984,
			   2130968985,
			   2130968986,
			   2130968987,
			   2130969000,
			   2130969004,
			   2130969006,
			   2130969007,
			   2130969021,
			   2130969022,
			   2130969046,
			   2130969070,
			   2130969071,
			   2130969072,
			   2130969073,
			   2130969074,
			   2130969075,
			   2130969076,
			   2130969077,
			   2130969080,
			   2130969082,
			   2130969109,
			   2130969110,
			   2130969111,
			   2130969112,
			   2130969121,
			   2130969124,
			   2130969125,
			   2130969126,
			   2130969127,
			   2130969128,
			   2130969129,
			   2130969130,
			   2130969131,
			   2130969132,
			   2130969133
		};
		/**
		 * Three consecutive ids, 2130968958 to 2130968960. The next id, 2130968961, opens
		 * attrIds65 instead.
		 */
		public static final int[] attrIds17 = {
			   2130968958,
			   2130968959,
			   2130968960
		};
		public static final int[] attrIds18 = {
			   16843534,
			   2130969006
		};
		public static final int[] attrIds19 = {
			   2130968704
		};
		/**
		 * Every value here also appears in attrIds55. That array adds 16842964, 16842973,
		 * 16843039, 2130968793 and 2130968820, so a value's index differs between the two:
		 * 2130968817 sits at index 1 here but at index 5 there.
		 */
		public static final int[] attrIds20 = {
			   2130968754,
			   2130968817,
			   2130968818,
			   2130968821,
			   2130968901
		};
		public static final int[] attrIds21 = {
			   2130968645,
			   2130968647,
			   2130968648
		};
		public static final int[] attrIds22 = {
			   2130968622
		};
		public static final int[] attrIds23 = {
			   16843071,
			   16843072,
			   2130968665,
			   2130968666,
			   2130968667,
			   2130968668,
			   2130968669,
			   2130968670,
			   2130968713,
			   2130968714,
			   2130968715,
			   2130968716,
			   2130968717
		};
		/**
		 * All six values also appear in attrIds76 and attrIds77. Those arrays insert 16843627 and
		 * 16843628 after the first three and append 2130969048 and 2130969049. So 2130968736 sits
		 * at index 3 here but at index 5 there.
		 */
		public static final int[] attrIds24 = {
			   16843247,
			   16843248,
			   16843249,
			   2130968736,
			   2130969040,
			   2130969041
		};
		public static final int[] attrIds25 = {
			   2130968672,
			   2130968673
		};
		/**
		 * Four consecutive ids, so index i holds 2130968679 + i, and the last, index 3, gives
		 * 2130968682.
		 */
		public static final int[] attrIds26 = {
			   2130968679,
			   2130968680,
			   2130968681,
			   2130968682
		};
		public static final int[] attrIds27 = {
			   2130968689,
			   2130968690,
			   2130968718,
			   2130968763,
			   2130968764,
			   2130968765,
			   2130968766,
			   2130968767,
			   2130968768,
			   2130968769,
			   2130968996,
			   2130968997,
			   2130969031,
			   2130969097,
			   2130969098,
			   2130969108
		};
		public static final int[] attrIds28 = {
			   2130968832,
			   2130968833
		};
		public static final int[] attrIds29 = {
			   16843173,
			   16843551,
			   2130968623
		};
		public static final int[] attrIds30 = {
			   16843015,
			   2130968663,
			   2130968664
		};
		public static final int[] attrIds31 = {
			   2130968823,
			   2130969030
		};
		public static final int[] attrIds32 = {
			   16842931,
			   2130968829,
			   2130968830,
			   2130968831,
			   2130968837,
			   2130968839,
			   2130968840
		};
		public static final int[] attrIds33 = {
			   2130968626,
			   2130968674,
			   2130968676,
			   2130968684,
			   2130968804,
			   2130968805,
			   2130968859,
			   2130968896,
			   2130968902,
			   2130968979,
			   2130968989,
			   2130968991,
			   2130968993,
			   2130969013,
			   2130969086,
			   2130969120
		};
		public static final int[] attrIds34 = {
			   2130968651,
			   2130968652,
			   2130969081
		};
		public static final int[] attrIds35 = {
			   16843250,
			   16843251,
			   16843252,
			   16843253,
			   16843254,
			   16843255,
			   2130968729,
			   2130968730,
			   2130968731,
			   2130968735,
			   2130968930,
			   2130968956
		};
		public static final int[] attrIds36 = {
			   2130968627,
			   2130968628,
			   2130968643,
			   2130968691,
			   2130968744,
			   2130968791,
			   2130969020,
			   2130969085
		};
		public static final int[] attrIds37 = {
			   2130968638,
			   2130968639,
			   2130968649,
			   2130968754,
			   2130968770,
			   2130968771,
			   2130968978,
			   2130968992,
			   2130969117
		};
		public static final int[] attrIds38 = {
			   2130968644
		};
		/**
		 * Six consecutive ids, so index i holds 2130968781 + i. For example, index 5 gives
		 * 2130968786.
		 */
		public static final int[] attrIds39 = {
			   2130968781,
			   2130968782,
			   2130968783,
			   2130968784,
			   2130968785,
			   2130968786
		};
		public static final int[] attrIds40 = {
			   16844082,
			   16844083,
			   16844095,
			   2130968779,
			   2130968787,
			   2130968788
		};
		public static final int[] attrIds41 = {
			   16843017,
			   16843264,
			   2130968789
		};
		public static final int[] attrIds42 = {
			   2130968618,
			   2130968702,
			   2130968703,
			   2130968935,
			   2130968994,
			   2130968995,
			   2130969118
		};
		public static final int[] attrIds43 = {
			   16842996,
			   16842997,
			   16842998,
			   16842999,
			   16843000,
			   16843001,
			   16843002,
			   2130968834,
			   2130968835,
			   2130968836,
			   2130968838,
			   2130968841,
			   2130968842,
			   2130968843
		};
		public static final int[] attrIds44 = {
			   16842927,
			   16842948,
			   16843046,
			   16843047,
			   16843048,
			   2130968738,
			   2130968741,
			   2130968900,
			   2130969012
		};
		public static final int[] attrIds45 = {
			   16842931,
			   16842996,
			   16842997,
			   16843137
		};
		public static final int[] attrIds46 = {
			   16843436,
			   16843437
		};
		public static final int[] attrIds47 = {
			   16842930,
			   16843256,
			   2130968757,
			   2130968758
		};
		public static final int[] attrIds48 = {
			   2130968894
		};
		/**
		 * Thirteen consecutive ids from 2130968903. Index 12 gives 2130968903 + 12 = 2130968915.
		 */
		public static final int[] attrIds49 = {
			   2130968903,
			   2130968904,
			   2130968905,
			   2130968906,
			   2130968907,
			   2130968908,
			   2130968909,
			   2130968910,
			   2130968911,
			   2130968912,
			   2130968913,
			   2130968914,
			   2130968915
		};
		/**
		 * Skips 2130968921 between 2130968920 and 2130968922. That id and 2130968916, which comes
		 * just before this array's first value, make up attrIds86.
		 */
		public static final int[] attrIds50 = {
			   2130968917,
			   2130968918,
			   2130968919,
			   2130968920,
			   2130968922,
			   2130968923,
			   2130968924,
			   2130968925
		};
		/**
		 * attrIds52 holds five of these six values (16842766, 16842960, 16843156, 16843230,
		 * 16843231) but not 16843232. So this array is not a subset of that one.
		 */
		public static final int[] attrIds51 = {
			   16842766,
			   16842960,
			   16843156,
			   16843230,
			   16843231,
			   16843232
		};
		public static final int[] attrIds52 = {
			   16842754,
			   16842766,
			   16842960,
			   16843014,
			   16843156,
			   16843230,
			   16843231,
			   16843233,
			   16843234,
			   16843235,
			   16843236,
			   16843237,
			   16843375,
			   2130968589,
			   2130968607,
			   2130968608,
			   2130968624,
			   2130968706,
			   2130968807,
			   2130968808,
			   2130968932,
			   2130969011,
			   2130969113
		};
		public static final int[] attrIds53 = {
			   16842926,
			   16843052,
			   16843053,
			   16843054,
			   16843055,
			   16843056,
			   16843057,
			   2130968977,
			   2130969032
		};
		/**
		 * Same four values in the same order as attrIds47, yet a separate array object. Writing an
		 * element of one leaves the other unchanged.
		 */
		public static final int[] attrIds54 = {
			   16842930,
			   16843256,
			   2130968757,
			   2130968758
		};
		public static final int[] attrIds55 = {
			   16842964,
			   16842973,
			   16843039,
			   2130968754,
			   2130968793,
			   2130968817,
			   2130968818,
			   2130968820,
			   2130968821,
			   2130968901
		};
		public static final int[] attrIds56 = {
			   16843126,
			   16843465,
			   2130968936
		};
		public static final int[] attrIds57 = {
			   2130969027
		};
		/**
		 * 35 entries: the first 16 are small values from 16842754 to 16844129, and the remaining
		 * 19 are large values from 2130968619 to 2130969123.
		 */
		public static final int[] attrIds58 = {
			   16842754,
			   16842765,
			   16842766,
			   16842994,
			   16843233,
			   16843238,
			   16843240,
			   16843241,
			   16843242,
			   16843243,
			   16843244,
			   16843245,
			   16843246,
			   16843491,
			   16844124,
			   16844129,
			   2130968619,
			   2130968621,
			   2130968727,
			   2130968728,
			   2130968755,
			   2130968790,
			   2130968803,
			   2130968806,
			   2130968822,
			   2130968827,
			   2130968933,
			   2130968952,
			   2130969005,
			   2130969010,
			   2130969018,
			   2130969039,
			   2130969097,
			   2130969119,
			   2130969123
		};
		public static final int[] attrIds59 = {
			   2130968957
		};
		/**
		 * These two consecutive ids fill the gap in attrIds65 between 2130968962 and 2130968965.
		 */
		public static final int[] attrIds60 = {
			   2130968963,
			   2130968964
		};
		public static final int[] attrIds61 = {
			   16842994,
			   16843049,
			   16843050,
			   2130968620
		};
		/**
		 * Same contents as attrIds61, held in a distinct array.
		 */
		public static final int[] attrIds62 = {
			   16842994,
			   16843049,
			   16843050,
			   2130968620
		};
		public static final int[] attrIds63 = {
			   16843239,
			   2130968813,
			   2130968934
		};
		public static final int[] attrIds64 = {
			   16843039,
			   16843040,
			   2130968862,
			   2130968863
		};
		/**
		 * 23 entries, including a run of twelve consecutive ids from 2130968965 to 2130968976. Its
		 * last value, 2130969134, is the largest in any array here and sits 16514513 below
		 * Integer.MAX_VALUE (2147483647), so it fits in an int.
		 */
		public static final int[] attrIds65 = {
			   2130968675,
			   2130968732,
			   2130968748,
			   2130968752,
			   2130968961,
			   2130968962,
			   2130968965,
			   2130968966,
			   2130968967,
			   2130968968,
			   2130968969,
			   2130968970,
			   2130968971,
			   2130968972,
			   2130968973,
			   2130968974,
			   2130968975,
			   2130968976,
			   2130968990,
			   2130969002,
			   2130969044,
			   2130969045,
			   2130969134
		};
		public static final int[] attrIds66 = {
			   2130968938,
			   2130968941
		};
		public static final int[] attrIds67 = {
			   16842948,
			   16842993,
			   2130968773,
			   2130968774,
			   2130968775,
			   2130968776,
			   2130968777,
			   2130968828,
			   2130968988,
			   2130969019,
			   2130969025
		};
		public static final int[] attrIds68 = {
			   2130968815
		};
		public static final int[] attrIds69 = {
			   2130968646
		};
		public static final int[] attrIds70 = {
			   16842970,
			   16843039,
			   16843296,
			   16843364,
			   2130968685,
			   2130968705,
			   2130968726,
			   2130968792,
			   2130968809,
			   2130968827,
			   2130968982,
			   2130968983,
			   2130968998,
			   2130968999,
			   2130969033,
			   2130969038,
			   2130969122
		};
		public static final int[] attrIds71 = {
			   16842994,
			   16843062,
			   2130968613,
			   2130968902,
			   2130969001,
			   2130969014
		};
		public static final int[] attrIds72 = {
			   2130968625,
			   2130968743,
			   2130968772,
			   2130968778,
			   2130968814,
			   2130968937,
			   2130968943,
			   2130968946,
			   2130969009
		};
		public static final int[] attrIds73 = {
			   16843039,
			   2130968754,
			   2130968860
		};
		public static final int[] attrIds74 = {
			   16842930,
			   16843126,
			   16843131,
			   16843362,
			   2130968954
		};
		public static final int[] attrIds75 = {
			   16843044,
			   16843045,
			   16843074,
			   2130969015,
			   2130969023,
			   2130969042,
			   2130969043,
			   2130969047,
			   2130969087,
			   2130969088,
			   2130969089,
			   2130969114,
			   2130969115,
			   2130969116
		};
		public static final int[] attrIds76 = {
			   16843247,
			   16843248,
			   16843249,
			   16843627,
			   16843628,
			   2130968736,
			   2130969040,
			   2130969041,
			   2130969048,
			   2130969049
		};
		/**
		 * Same ten values in the same order as attrIds76, but a separate array object.
		 */
		public static final int[] attrIds77 = {
			   16843247,
			   16843248,
			   16843249,
			   16843627,
			   16843628,
			   2130968736,
			   2130969040,
			   2130969041,
			   2130969048,
			   2130969049
		};
		public static final int[] attrIds78 = {
			   16842754,
			   16842994,
			   16843087
		};
		/**
		 * Sixteen consecutive ids, so index i holds 2130969050 + i. The last index, 15, gives
		 * 2130969065.
		 */
		public static final int[] attrIds79 = {
			   2130969050,
			   2130969051,
			   2130969052,
			   2130969053,
			   2130969054,
			   2130969055,
			   2130969056,
			   2130969057,
			   2130969058,
			   2130969059,
			   2130969060,
			   2130969061,
			   2130969062,
			   2130969063,
			   2130969064,
			   2130969065
		};
		public static final int[] attrIds80 = {
			   16842901,
			   16842902,
			   16842903,
			   16842904,
			   16842906,
			   16842907,
			   16843105,
			   16843106,
			   16843107,
			   16843108,
			   16843692,
			   2130968780,
			   2130969067
		};
		public static final int[] attrIds81 = {
			   16842906,
			   16843088,
			   2130968721,
			   2130968722,
			   2130968723,
			   2130968724,
			   2130968759,
			   2130968760,
			   2130968797,
			   2130968798,
			   2130968799,
			   2130968947,
			   2130968948,
			   2130968949,
			   2130968950,
			   2130968951
		};
		public static final int[] attrIds82 = {
			   2130968640,
			   2130968683,
			   2130968749,
			   2130968931,
			   2130969008,
			   2130969068,
			   2130969069,
			   2130969078,
			   2130969094
		};
		public static final int[] attrIds83 = {
			   2130969093
		};
		public static final int[] attrIds84 = {
			   2130968739,
			   2130968756,
			   2130968794,
			   2130968802,
			   2130968824,
			   2130968825,
			   2130968826,
			   2130969026
		};
		/**
		 * 29 entries, the same length as attrIds01 but not the same values. The two share the run
		 * 2130968707 to 2130968712, plus 2130968857, 2130968954, 2130969034 and 2130969097.
		 */
		public static final int[] attrIds85 = {
			   16842927,
			   16843072,
			   2130968658,
			   2130968687,
			   2130968688,
			   2130968707,
			   2130968708,
			   2130968709,
			   2130968710,
			   2130968711,
			   2130968712,
			   2130968857,
			   2130968858,
			   2130968861,
			   2130968927,
			   2130968928,
			   2130968954,
			   2130969034,
			   2130969035,
			   2130969036,
			   2130969097,
			   2130969099,
			   2130969100,
			   2130969101,
			   2130969102,
			   2130969103,
			   2130969104,
			   2130969105,
			   2130969106
		};
		public static final int[] attrIds86 = {
			   2130968916,
			   2130968921
		};
		public static final int[] attrIds87 = {
			   2130969066,
			   2130969079,
			   2130969083
		};
		public static final int[] attrIds88 = {
			   2130969003
		};
		/**
		 * Opens with 16842752, the smallest value in any array here. Its second value, 16842970,
		 * is also the first entry of attrIds70.
		 */
		public static final int[] attrIds89 = {
			   16842752,
			   16842970,
			   2130968939,
			   2130968940,
			   2130969084
		};
		public static final int[] attrIds90 = {
			   16842964,
			   2130968638,
			   2130968639
		};
		/**
		 * The last array holds only three small values. 16842994 and 16842995 are adjacent, and
		 * 16842994 also appears in attrIds08, attrIds58, attrIds61, attrIds62, attrIds71 and
		 * attrIds78.
		 */
		public static final int[] attrIds91 = {
			   16842960,
			   16842994,
			   16842995
		};
	}
}
