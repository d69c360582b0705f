/*
 * Holds four families of public static int identifiers, named with the prefixes dp_, pad_dp_,
 * pad_sp_ and sp_ followed by a number and sometimes an underscore part such as _5 or _4. The
 * class has no methods, so other code uses it only by reading these fields. Within each family the
 * values form one unbroken run, but the fields are listed in plain character order, where an
 * underscore sorts after every digit, while the values were handed out in an order where an
 * underscore part comes before any further digit. Reading down the file the values therefore jump
 * back and forth even though no value is skipped. pad_dp_ repeats the dp_ names with every value
 * exactly 1137 higher, and sp_ repeats the pad_sp_ names with every value exactly 72 higher, so a
 * field in one family can be matched to its twin by that fixed offset.
 */
package net.belvonix.zuhaobang;

/**
 * Being final with a private constructor, the class can neither be subclassed nor instantiated, so
 * every use goes through the static fields as R$dimen.name. Because the fields are not declared
 * final, Java does not treat them as compile-time constants. Each use therefore reads the field at
 * run time instead of copying the number into the using class. They also cannot appear as case
 * labels in a switch, which requires constant expressions. Any code may assign to them, and later
 * readers would see the new value.
 */
public final class R$dimen {
    /**
     * dp_0 holds the lowest value in the class, 2131099792. The dp_ family runs from here up to
     * 2131100298 on dp_99, which is 507 values, and the family has 507 fields, so every integer in
     * that range belongs to exactly one dp_ field and none repeats.
     */
    public static int dp_0 = 2131099792;
    /**
     * dp_0_5 sits between dp_0 and dp_1 in both orders, listing and value: 2131099792, 2131099793,
     * 2131099794. No dp_0 name has further digits, so the two orders agree here.
     */
    public static int dp_0_5 = 2131099793;
    /**
     * dp_1 is 2131099794, yet the next listed field, dp_10, is 2131099797, not 2131099795. The two
     * values in between go to dp_1_4 and dp_1_5, which appear much further down. Value order puts
     * names with an underscore part ahead of names with another digit, while the listing does the
     * reverse.
     */
    public static int dp_1 = 2131099794;
    /**
     * dp_10 is 2131099797, dp_10_5 takes 2131099798, and dp_100 takes 2131099799. So the listing
     * shows 797 then 799, and the missing 798 turns up only after dp_109, where dp_10_5 is listed.
     */
    public static int dp_10 = 2131099797;
    public static int dp_100 = 2131099799;
    public static int dp_101 = 2131099800;
    public static int dp_102 = 2131099801;
    public static int dp_103 = 2131099802;
    public static int dp_104 = 2131099803;
    public static int dp_105 = 2131099804;
    public static int dp_106 = 2131099805;
    public static int dp_107 = 2131099806;
    public static int dp_108 = 2131099807;
    public static int dp_109 = 2131099808;
    /**
     * dp_10_5 is listed after dp_109 because an underscore sorts after the digit 9 in character
     * order. Its value, 2131099798, is smaller than every dp_100 to dp_109 value, which run
     * 2131099799 to 2131099808.
     */
    public static int dp_10_5 = 2131099798;
    /**
     * dp_11 is 2131099809, exactly one above dp_109 at 2131099808. Once a two-digit name's own
     * three-digit followers are used up, the count resumes with the next two-digit name. The same
     * holds for every dp_1x below.
     */
    public static int dp_11 = 2131099809;
    public static int dp_110 = 2131099810;
    public static int dp_111 = 2131099811;
    public static int dp_112 = 2131099812;
    public static int dp_113 = 2131099813;
    public static int dp_114 = 2131099814;
    public static int dp_115 = 2131099815;
    /**
     * dp_115_5 is 2131099816, between dp_115 at 815 and dp_116 at 817. No other name starts with
     * dp_115, so listing order and value order agree for it.
     */
    public static int dp_115_5 = 2131099816;
    public static int dp_116 = 2131099817;
    public static int dp_117 = 2131099818;
    public static int dp_118 = 2131099819;
    /**
     * dp_118_5 follows the same rule as dp_115_5, taking 2131099820 between dp_118 at 819 and
     * dp_119 at 821.
     */
    public static int dp_118_5 = 2131099820;
    public static int dp_119 = 2131099821;
    /**
     * dp_12 is 2131099822, then dp_12_5 is 823 and dp_120 is 824. This repeats the dp_10 pattern,
     * where the underscore entry is valued before the three-digit names but listed after them.
     */
    public static int dp_12 = 2131099822;
    public static int dp_12_5 = 2131099823;
    public static int dp_120 = 2131099824;
    public static int dp_121 = 2131099825;
    public static int dp_122 = 2131099826;
    public static int dp_123 = 2131099827;
    public static int dp_124 = 2131099828;
    public static int dp_125 = 2131099829;
    public static int dp_126 = 2131099830;
    public static int dp_127 = 2131099831;
    public static int dp_128 = 2131099832;
    public static int dp_129 = 2131099833;
    /**
     * dp_13 is 2131099834, one above dp_129 at 2131099833. It has no underscore twin, so from
     * dp_13 through dp_139 the values climb by one down the listing.
     */
    public static int dp_13 = 2131099834;
    public static int dp_130 = 2131099835;
    public static int dp_131 = 2131099836;
    public static int dp_132 = 2131099837;
    public static int dp_133 = 2131099838;
    public static int dp_134 = 2131099839;
    public static int dp_135 = 2131099840;
    public static int dp_136 = 2131099841;
    public static int dp_137 = 2131099842;
    public static int dp_138 = 2131099843;
    public static int dp_139 = 2131099844;
    public static int dp_14 = 2131099845;
    public static int dp_140 = 2131099846;
    public static int dp_141 = 2131099847;
    public static int dp_142 = 2131099848;
    public static int dp_143 = 2131099849;
    public static int dp_144 = 2131099850;
    public static int dp_145 = 2131099851;
    public static int dp_146 = 2131099852;
    public static int dp_147 = 2131099853;
    public static int dp_148 = 2131099854;
    public static int dp_149 = 2131099855;
    public static int dp_15 = 2131099856;
    public static int dp_150 = 2131099857;
    public static int dp_151 = 2131099858;
    public static int dp_152 = 2131099859;
    public static int dp_153 = 2131099860;
    public static int dp_154 = 2131099861;
    public static int dp_155 = 2131099862;
    public static int dp_156 = 2131099863;
    public static int dp_157 = 2131099864;
    public static int dp_158 = 2131099865;
    public static int dp_159 = 2131099866;
    public static int dp_16 = 2131099867;
    public static int dp_160 = 2131099868;
    public static int dp_161 = 2131099869;
    public static int dp_162 = 2131099870;
    public static int dp_163 = 2131099871;
    public static int dp_164 = 2131099872;
    public static int dp_165 = 2131099873;
    public static int dp_166 = 2131099874;
    public static int dp_167 = 2131099875;
    public static int dp_168 = 2131099876;
    public static int dp_169 = 2131099877;
    public static int dp_17 = 2131099878;
    public static int dp_170 = 2131099879;
    public static int dp_171 = 2131099880;
    public static int dp_172 = 2131099881;
    public static int dp_173 = 2131099882;
    public static int dp_174 = 2131099883;
    public static int dp_175 = 2131099884;
    public static int dp_176 = 2131099885;
    public static int dp_177 = 2131099886;
    public static int dp_178 = 2131099887;
    public static int dp_179 = 2131099888;
    public static int dp_18 = 2131099889;
    public static int dp_180 = 2131099890;
    public static int dp_181 = 2131099891;
    public static int dp_182 = 2131099892;
    public static int dp_183 = 2131099893;
    public static int dp_184 = 2131099894;
    public static int dp_185 = 2131099895;
    public static int dp_186 = 2131099896;
    public static int dp_187 = 2131099897;
    public static int dp_188 = 2131099898;
    public static int dp_189 = 2131099899;
    public static int dp_19 = 2131099900;
    public static int dp_190 = 2131099901;
    public static int dp_191 = 2131099902;
    public static int dp_192 = 2131099903;
    public static int dp_193 = 2131099904;
    public static int dp_194 = 2131099905;
    public static int dp_195 = 2131099906;
    public static int dp_196 = 2131099907;
    public static int dp_197 = 2131099908;
    public static int dp_198 = 2131099909;
    /**
     * dp_199 is 2131099910, the last value of everything starting with dp_1. That block spans
     * 2131099794 to 2131099910, which is 117 values: dp_1, dp_1_4, dp_1_5, dp_10 to dp_19 (10
     * names), dp_10_5, dp_12_5, dp_115_5, dp_118_5 and dp_100 to dp_199 (100 names), for 1 + 2 +
     * 10 + 4 + 100 = 117.
     */
    public static int dp_199 = 2131099910;
    /**
     * dp_1_4 is 2131099795 and is listed after every dp_1 name that has more digits, although its
     * value is lower than all of them except dp_1. In value order the digit 4 after the underscore
     * comes before 5, so dp_1_4 precedes dp_1_5 at 2131099796.
     */
    public static int dp_1_4 = 2131099795;
    public static int dp_1_5 = 2131099796;
    /**
     * dp_2 is 2131099911, one above dp_199, so the dp_2 block starts right where the dp_1 block
     * ends with no hole.
     */
    public static int dp_2 = 2131099911;
    /**
     * dp_20 is 2131099913, leaving 2131099912 for dp_2_5, which is listed only after dp_299.
     */
    public static int dp_20 = 2131099913;
    public static int dp_200 = 2131099914;
    public static int dp_201 = 2131099915;
    public static int dp_202 = 2131099916;
    public static int dp_203 = 2131099917;
    public static int dp_204 = 2131099918;
    public static int dp_205 = 2131099919;
    public static int dp_206 = 2131099920;
    public static int dp_207 = 2131099921;
    public static int dp_208 = 2131099922;
    public static int dp_209 = 2131099923;
    public static int dp_21 = 2131099924;
    public static int dp_210 = 2131099925;
    public static int dp_211 = 2131099926;
    public static int dp_212 = 2131099927;
    public static int dp_213 = 2131099928;
    public static int dp_214 = 2131099929;
    public static int dp_215 = 2131099930;
    public static int dp_216 = 2131099931;
    public static int dp_217 = 2131099932;
    public static int dp_218 = 2131099933;
    public static int dp_219 = 2131099934;
    public static int dp_22 = 2131099935;
    public static int dp_220 = 2131099936;
    public static int dp_221 = 2131099937;
    public static int dp_222 = 2131099938;
    public static int dp_223 = 2131099939;
    public static int dp_224 = 2131099940;
    public static int dp_225 = 2131099941;
    public static int dp_226 = 2131099942;
    public static int dp_227 = 2131099943;
    public static int dp_228 = 2131099944;
    public static int dp_229 = 2131099945;
    public static int dp_23 = 2131099946;
    public static int dp_230 = 2131099947;
    public static int dp_231 = 2131099948;
    public static int dp_232 = 2131099949;
    public static int dp_233 = 2131099950;
    public static int dp_234 = 2131099951;
    public static int dp_235 = 2131099952;
    public static int dp_236 = 2131099953;
    public static int dp_237 = 2131099954;
    public static int dp_238 = 2131099955;
    public static int dp_239 = 2131099956;
    public static int dp_24 = 2131099957;
    public static int dp_240 = 2131099958;
    public static int dp_241 = 2131099959;
    public static int dp_242 = 2131099960;
    public static int dp_243 = 2131099961;
    public static int dp_244 = 2131099962;
    public static int dp_245 = 2131099963;
    public static int dp_246 = 2131099964;
    public static int dp_247 = 2131099965;
    public static int dp_248 = 2131099966;
    public static int dp_249 = 2131099967;
    public static int dp_25 = 2131099968;
    public static int dp_250 = 2131099969;
    public static int dp_251 = 2131099970;
    public static int dp_252 = 2131099971;
    public static int dp_253 = 2131099972;
    public static int dp_254 = 2131099973;
    public static int dp_255 = 2131099974;
    public static int dp_256 = 2131099975;
    public static int dp_257 = 2131099976;
    public static int dp_258 = 2131099977;
    public static int dp_259 = 2131099978;
    public static int dp_26 = 2131099979;
    public static int dp_260 = 2131099980;
    public static int dp_261 = 2131099981;
    public static int dp_262 = 2131099982;
    public static int dp_263 = 2131099983;
    public static int dp_264 = 2131099984;
    public static int dp_265 = 2131099985;
    public static int dp_266 = 2131099986;
    public static int dp_267 = 2131099987;
    public static int dp_268 = 2131099988;
    public static int dp_269 = 2131099989;
    public static int dp_27 = 2131099990;
    public static int dp_270 = 2131099991;
    public static int dp_271 = 2131099992;
    public static int dp_272 = 2131099993;
    public static int dp_273 = 2131099994;
    public static int dp_274 = 2131099995;
    public static int dp_275 = 2131099996;
    public static int dp_276 = 2131099997;
    public static int dp_277 = 2131099998;
    public static int dp_278 = 2131099999;
    public static int dp_279 = 2131100000;
    public static int dp_28 = 2131100001;
    public static int dp_280 = 2131100002;
    public static int dp_281 = 2131100003;
    public static int dp_282 = 2131100004;
    public static int dp_283 = 2131100005;
    public static int dp_284 = 2131100006;
    public static int dp_285 = 2131100007;
    public static int dp_286 = 2131100008;
    public static int dp_287 = 2131100009;
    public static int dp_288 = 2131100010;
    public static int dp_289 = 2131100011;
    public static int dp_29 = 2131100012;
    public static int dp_290 = 2131100013;
    public static int dp_291 = 2131100014;
    public static int dp_292 = 2131100015;
    public static int dp_293 = 2131100016;
    public static int dp_294 = 2131100017;
    public static int dp_295 = 2131100018;
    public static int dp_296 = 2131100019;
    public static int dp_297 = 2131100020;
    public static int dp_298 = 2131100021;
    public static int dp_299 = 2131100022;
    /**
     * dp_2_5 is 2131099912. The dp_2 block therefore runs from 2131099911 to 2131100022, which is
     * 112 values: dp_2, dp_2_5, dp_20 to dp_29 and dp_200 to dp_299.
     */
    public static int dp_2_5 = 2131099912;
    /**
     * dp_3 is 2131100023, which is dp_299 at 2131100022 plus one. Its companion dp_3_5 takes
     * 2131100024 and dp_30 takes 2131100025, the same three-step pattern as dp_2.
     */
    public static int dp_3 = 2131100023;
    public static int dp_30 = 2131100025;
    public static int dp_300 = 2131100026;
    public static int dp_301 = 2131100027;
    public static int dp_302 = 2131100028;
    public static int dp_303 = 2131100029;
    public static int dp_304 = 2131100030;
    public static int dp_305 = 2131100031;
    public static int dp_306 = 2131100032;
    public static int dp_307 = 2131100033;
    public static int dp_308 = 2131100034;
    public static int dp_309 = 2131100035;
    public static int dp_31 = 2131100036;
    public static int dp_310 = 2131100037;
    public static int dp_311 = 2131100038;
    public static int dp_312 = 2131100039;
    public static int dp_313 = 2131100040;
    public static int dp_314 = 2131100041;
    public static int dp_315 = 2131100042;
    public static int dp_316 = 2131100043;
    public static int dp_317 = 2131100044;
    public static int dp_318 = 2131100045;
    public static int dp_319 = 2131100046;
    public static int dp_32 = 2131100047;
    public static int dp_320 = 2131100048;
    public static int dp_321 = 2131100049;
    public static int dp_322 = 2131100050;
    public static int dp_323 = 2131100051;
    public static int dp_324 = 2131100052;
    public static int dp_325 = 2131100053;
    public static int dp_326 = 2131100054;
    public static int dp_327 = 2131100055;
    public static int dp_328 = 2131100056;
    public static int dp_329 = 2131100057;
    public static int dp_33 = 2131100058;
    public static int dp_330 = 2131100059;
    public static int dp_331 = 2131100060;
    public static int dp_332 = 2131100061;
    public static int dp_333 = 2131100062;
    public static int dp_334 = 2131100063;
    public static int dp_335 = 2131100064;
    public static int dp_336 = 2131100065;
    public static int dp_337 = 2131100066;
    public static int dp_338 = 2131100067;
    public static int dp_339 = 2131100068;
    public static int dp_34 = 2131100069;
    public static int dp_340 = 2131100070;
    public static int dp_341 = 2131100071;
    public static int dp_342 = 2131100072;
    public static int dp_343 = 2131100073;
    public static int dp_344 = 2131100074;
    public static int dp_345 = 2131100075;
    public static int dp_346 = 2131100076;
    public static int dp_347 = 2131100077;
    public static int dp_348 = 2131100078;
    public static int dp_349 = 2131100079;
    public static int dp_35 = 2131100080;
    public static int dp_350 = 2131100081;
    public static int dp_351 = 2131100082;
    public static int dp_352 = 2131100083;
    public static int dp_353 = 2131100084;
    public static int dp_354 = 2131100085;
    public static int dp_355 = 2131100086;
    public static int dp_356 = 2131100087;
    public static int dp_357 = 2131100088;
    public static int dp_358 = 2131100089;
    public static int dp_359 = 2131100090;
    public static int dp_36 = 2131100091;
    public static int dp_360 = 2131100092;
    public static int dp_361 = 2131100093;
    public static int dp_362 = 2131100094;
    public static int dp_363 = 2131100095;
    public static int dp_364 = 2131100096;
    public static int dp_365 = 2131100097;
    public static int dp_366 = 2131100098;
    public static int dp_367 = 2131100099;
    public static int dp_368 = 2131100100;
    public static int dp_369 = 2131100101;
    public static int dp_37 = 2131100102;
    public static int dp_370 = 2131100103;
    public static int dp_371 = 2131100104;
    public static int dp_372 = 2131100105;
    public static int dp_373 = 2131100106;
    public static int dp_374 = 2131100107;
    public static int dp_375 = 2131100108;
    public static int dp_376 = 2131100109;
    public static int dp_377 = 2131100110;
    public static int dp_378 = 2131100111;
    public static int dp_379 = 2131100112;
    public static int dp_38 = 2131100113;
    public static int dp_380 = 2131100114;
    public static int dp_381 = 2131100115;
    public static int dp_382 = 2131100116;
    public static int dp_383 = 2131100117;
    public static int dp_384 = 2131100118;
    public static int dp_385 = 2131100119;
    public static int dp_386 = 2131100120;
    public static int dp_387 = 2131100121;
    public static int dp_388 = 2131100122;
    public static int dp_389 = 2131100123;
    public static int dp_39 = 2131100124;
    public static int dp_390 = 2131100125;
    public static int dp_391 = 2131100126;
    public static int dp_392 = 2131100127;
    public static int dp_393 = 2131100128;
    public static int dp_394 = 2131100129;
    public static int dp_395 = 2131100130;
    public static int dp_396 = 2131100131;
    public static int dp_397 = 2131100132;
    public static int dp_398 = 2131100133;
    /**
     * dp_399 is 2131100134. The dp_3 block runs from 2131100023 up to here, again 112 values,
     * because dp_3 has the same name set as dp_2.
     */
    public static int dp_399 = 2131100134;
    /**
     * dp_3_5 is 2131100024, listed after dp_399 by character order but valued second in the dp_3
     * block.
     */
    public static int dp_3_5 = 2131100024;
    /**
     * dp_4 is 2131100135, one above dp_399, followed in value by dp_4_5 at 136 and dp_40 at 137.
     */
    public static int dp_4 = 2131100135;
    public static int dp_40 = 2131100137;
    public static int dp_400 = 2131100138;
    public static int dp_401 = 2131100139;
    public static int dp_402 = 2131100140;
    public static int dp_403 = 2131100141;
    public static int dp_404 = 2131100142;
    public static int dp_405 = 2131100143;
    public static int dp_406 = 2131100144;
    public static int dp_407 = 2131100145;
    public static int dp_408 = 2131100146;
    public static int dp_409 = 2131100147;
    public static int dp_41 = 2131100148;
    public static int dp_410 = 2131100149;
    public static int dp_411 = 2131100150;
    public static int dp_412 = 2131100151;
    public static int dp_413 = 2131100152;
    public static int dp_414 = 2131100153;
    public static int dp_415 = 2131100154;
    public static int dp_416 = 2131100155;
    public static int dp_417 = 2131100156;
    public static int dp_418 = 2131100157;
    public static int dp_419 = 2131100158;
    public static int dp_42 = 2131100159;
    public static int dp_420 = 2131100160;
    public static int dp_421 = 2131100161;
    public static int dp_422 = 2131100162;
    public static int dp_423 = 2131100163;
    public static int dp_424 = 2131100164;
    public static int dp_425 = 2131100165;
    public static int dp_426 = 2131100166;
    public static int dp_427 = 2131100167;
    public static int dp_428 = 2131100168;
    public static int dp_429 = 2131100169;
    public static int dp_43 = 2131100170;
    public static int dp_430 = 2131100171;
    public static int dp_431 = 2131100172;
    public static int dp_432 = 2131100173;
    public static int dp_433 = 2131100174;
    public static int dp_434 = 2131100175;
    public static int dp_435 = 2131100176;
    public static int dp_436 = 2131100177;
    public static int dp_437 = 2131100178;
    public static int dp_438 = 2131100179;
    public static int dp_439 = 2131100180;
    public static int dp_44 = 2131100181;
    public static int dp_440 = 2131100182;
    public static int dp_441 = 2131100183;
    public static int dp_442 = 2131100184;
    public static int dp_443 = 2131100185;
    public static int dp_444 = 2131100186;
    public static int dp_445 = 2131100187;
    public static int dp_446 = 2131100188;
    public static int dp_447 = 2131100189;
    public static int dp_448 = 2131100190;
    public static int dp_449 = 2131100191;
    public static int dp_45 = 2131100192;
    public static int dp_450 = 2131100193;
    public static int dp_451 = 2131100194;
    public static int dp_452 = 2131100195;
    public static int dp_453 = 2131100196;
    public static int dp_454 = 2131100197;
    public static int dp_455 = 2131100198;
    public static int dp_456 = 2131100199;
    public static int dp_457 = 2131100200;
    public static int dp_458 = 2131100201;
    public static int dp_459 = 2131100202;
    public static int dp_46 = 2131100203;
    public static int dp_460 = 2131100204;
    public static int dp_461 = 2131100205;
    public static int dp_462 = 2131100206;
    public static int dp_463 = 2131100207;
    public static int dp_464 = 2131100208;
    public static int dp_465 = 2131100209;
    public static int dp_466 = 2131100210;
    public static int dp_467 = 2131100211;
    public static int dp_468 = 2131100212;
    public static int dp_469 = 2131100213;
    public static int dp_47 = 2131100214;
    public static int dp_470 = 2131100215;
    public static int dp_471 = 2131100216;
    public static int dp_472 = 2131100217;
    public static int dp_473 = 2131100218;
    public static int dp_474 = 2131100219;
    public static int dp_475 = 2131100220;
    public static int dp_476 = 2131100221;
    public static int dp_477 = 2131100222;
    public static int dp_478 = 2131100223;
    public static int dp_479 = 2131100224;
    public static int dp_48 = 2131100225;
    /**
     * dp_480 is 2131100226, the last three-digit name in the unbroken run starting at dp_400.
     * dp_481 and above do not exist, so dp_49 takes the next value, 2131100227.
     */
    public static int dp_480 = 2131100226;
    public static int dp_49 = 2131100227;
    /**
     * dp_4_5 is 2131100136 and is listed after dp_49 even though its value is below every dp_4x
     * name except dp_4.
     */
    public static int dp_4_5 = 2131100136;
    /**
     * dp_5 is 2131100228. From here on the three-digit names are sparse: only 500, 520, 530, 547,
     * 560, 600, 610, 640, 660 and 720. Each three-digit name takes the value right after its
     * two-digit prefix, for example dp_50 is 230, dp_500 is 231 and dp_51 is 232.
     */
    public static int dp_5 = 2131100228;
    public static int dp_50 = 2131100230;
    public static int dp_500 = 2131100231;
    public static int dp_51 = 2131100232;
    public static int dp_52 = 2131100233;
    /**
     * dp_520 is 2131100234, between dp_52 at 233 and dp_53 at 235. Adding a new three-digit name
     * such as dp_521 would push every later dp_ value up by one, and the pad_dp_ offset of 1137
     * would only hold if pad_dp_ gained the same name.
     */
    public static int dp_520 = 2131100234;
    public static int dp_53 = 2131100235;
    public static int dp_530 = 2131100236;
    public static int dp_54 = 2131100237;
    /**
     * dp_547 is 2131100238, between dp_54 at 237 and dp_55 at 239. It is the only dp_54x name, so
     * it sits directly after its prefix.
     */
    public static int dp_547 = 2131100238;
    public static int dp_55 = 2131100239;
    public static int dp_56 = 2131100240;
    public static int dp_560 = 2131100241;
    public static int dp_57 = 2131100242;
    public static int dp_58 = 2131100243;
    public static int dp_59 = 2131100244;
    /**
     * dp_5_5 is 2131100229, second in the dp_5 block after dp_5 at 228, though listed after dp_59.
     */
    public static int dp_5_5 = 2131100229;
    /**
     * dp_6 is 2131100245. The next values are taken by dp_6_4 at 246 and dp_6_5 at 247, which the
     * listing shows only after dp_69. dp_60 is therefore 248, not 246.
     */
    public static int dp_6 = 2131100245;
    public static int dp_60 = 2131100248;
    public static int dp_600 = 2131100249;
    public static int dp_61 = 2131100250;
    public static int dp_610 = 2131100251;
    public static int dp_62 = 2131100252;
    public static int dp_63 = 2131100253;
    public static int dp_64 = 2131100254;
    public static int dp_640 = 2131100255;
    public static int dp_65 = 2131100256;
    public static int dp_66 = 2131100257;
    public static int dp_660 = 2131100258;
    public static int dp_67 = 2131100259;
    public static int dp_68 = 2131100260;
    public static int dp_69 = 2131100261;
    /**
     * dp_6_4 and dp_6_5 are the only dp_6 names with an underscore part. In value order the digit
     * 4 comes before 5, giving 2131100246 and 2131100247, and both precede dp_60 at 248.
     */
    public static int dp_6_4 = 2131100246;
    public static int dp_6_5 = 2131100247;
    /**
     * dp_7 is 2131100262. dp_7_5 takes 263 and dp_70 takes 264, because the underscore entry is
     * valued before the two-digit names that follow dp_7.
     */
    public static int dp_7 = 2131100262;
    public static int dp_70 = 2131100264;
    public static int dp_71 = 2131100265;
    public static int dp_72 = 2131100266;
    /**
     * dp_720 is 2131100267, the largest number that appears in any dp_ name, placed right after
     * dp_72 at 266.
     */
    public static int dp_720 = 2131100267;
    public static int dp_73 = 2131100268;
    public static int dp_74 = 2131100269;
    public static int dp_75 = 2131100270;
    public static int dp_76 = 2131100271;
    public static int dp_77 = 2131100272;
    public static int dp_78 = 2131100273;
    public static int dp_79 = 2131100274;
    /**
     * dp_7_5 is 2131100263, listed after dp_79 but valued between dp_7 and dp_70.
     */
    public static int dp_7_5 = 2131100263;
    /**
     * dp_8 is 2131100275, followed in value by dp_8_5 at 276 and dp_80 at 277. There are no dp_8xx
     * names, so dp_80 to dp_89 run 277 to 286 without interruption.
     */
    public static int dp_8 = 2131100275;
    public static int dp_80 = 2131100277;
    public static int dp_81 = 2131100278;
    public static int dp_82 = 2131100279;
    public static int dp_83 = 2131100280;
    public static int dp_84 = 2131100281;
    public static int dp_85 = 2131100282;
    public static int dp_86 = 2131100283;
    public static int dp_87 = 2131100284;
    public static int dp_88 = 2131100285;
    public static int dp_89 = 2131100286;
    public static int dp_8_5 = 2131100276;
    /**
     * dp_9 is 2131100287, then dp_9_5 is 288 and dp_90 is 289. dp_90 to dp_99 are the last ten
     * values of the family.
     */
    public static int dp_9 = 2131100287;
    public static int dp_90 = 2131100289;
    public static int dp_91 = 2131100290;
    public static int dp_92 = 2131100291;
    public static int dp_93 = 2131100292;
    public static int dp_94 = 2131100293;
    public static int dp_95 = 2131100294;
    public static int dp_96 = 2131100295;
    public static int dp_97 = 2131100296;
    public static int dp_98 = 2131100297;
    /**
     * dp_99 at 2131100298 is the highest dp_ value even though dp_9_5 is listed after it.
     */
    public static int dp_99 = 2131100298;
    /**
     * dp_9_5 is 2131100288 and closes the dp_ listing. Character order puts dp_9_ after dp_99,
     * while by value it comes just after dp_9.
     */
    public static int dp_9_5 = 2131100288;
    /**
     * pad_dp_0 is 2131100929, exactly 1137 above dp_0 at 2131099792. The 630 values from
     * 2131100299 to 2131100928 between the two families belong to no field in this class. The
     * pad_dp_ family has the same 507 names in the same order as dp_, so every pad_dp_ value
     * equals its dp_ twin plus 1137.
     */
    public static int pad_dp_0 = 2131100929;
    public static int pad_dp_0_5 = 2131100930;
    /**
     * pad_dp_1 is 2131100931, which is dp_1 at 2131099794 plus 1137, showing the offset holds
     * across the whole family.
     */
    public static int pad_dp_1 = 2131100931;
    /**
     * pad_dp_10 is 2131100934, the same jump over pad_dp_1_4 and pad_dp_1_5 that dp_10 makes over
     * dp_1_4 and dp_1_5.
     */
    public static int pad_dp_10 = 2131100934;
    public static int pad_dp_100 = 2131100936;
    public static int pad_dp_101 = 2131100937;
    public static int pad_dp_102 = 2131100938;
    public static int pad_dp_103 = 2131100939;
    public static int pad_dp_104 = 2131100940;
    public static int pad_dp_105 = 2131100941;
    public static int pad_dp_106 = 2131100942;
    public static int pad_dp_107 = 2131100943;
    public static int pad_dp_108 = 2131100944;
    public static int pad_dp_109 = 2131100945;
    /**
     * pad_dp_10_5 is 2131100935, matching dp_10_5 at 2131099798 plus 1137.
     */
    public static int pad_dp_10_5 = 2131100935;
    public static int pad_dp_11 = 2131100946;
    public static int pad_dp_110 = 2131100947;
    public static int pad_dp_111 = 2131100948;
    public static int pad_dp_112 = 2131100949;
    public static int pad_dp_113 = 2131100950;
    public static int pad_dp_114 = 2131100951;
    public static int pad_dp_115 = 2131100952;
    /**
     * pad_dp_115_5 is 2131100953, which is dp_115_5 at 2131099816 plus 1137.
     */
    public static int pad_dp_115_5 = 2131100953;
    public static int pad_dp_116 = 2131100954;
    public static int pad_dp_117 = 2131100955;
    public static int pad_dp_118 = 2131100956;
    public static int pad_dp_118_5 = 2131100957;
    public static int pad_dp_119 = 2131100958;
    public static int pad_dp_12 = 2131100959;
    public static int pad_dp_12_5 = 2131100960;
    public static int pad_dp_120 = 2131100961;
    public static int pad_dp_121 = 2131100962;
    public static int pad_dp_122 = 2131100963;
    public static int pad_dp_123 = 2131100964;
    public static int pad_dp_124 = 2131100965;
    public static int pad_dp_125 = 2131100966;
    public static int pad_dp_126 = 2131100967;
    public static int pad_dp_127 = 2131100968;
    public static int pad_dp_128 = 2131100969;
    public static int pad_dp_129 = 2131100970;
    public static int pad_dp_13 = 2131100971;
    public static int pad_dp_130 = 2131100972;
    public static int pad_dp_131 = 2131100973;
    public static int pad_dp_132 = 2131100974;
    public static int pad_dp_133 = 2131100975;
    public static int pad_dp_134 = 2131100976;
    public static int pad_dp_135 = 2131100977;
    public static int pad_dp_136 = 2131100978;
    public static int pad_dp_137 = 2131100979;
    public static int pad_dp_138 = 2131100980;
    public static int pad_dp_139 = 2131100981;
    public static int pad_dp_14 = 2131100982;
    public static int pad_dp_140 = 2131100983;
    public static int pad_dp_141 = 2131100984;
    public static int pad_dp_142 = 2131100985;
    public static int pad_dp_143 = 2131100986;
    public static int pad_dp_144 = 2131100987;
    public static int pad_dp_145 = 2131100988;
    public static int pad_dp_146 = 2131100989;
    public static int pad_dp_147 = 2131100990;
    public static int pad_dp_148 = 2131100991;
    public static int pad_dp_149 = 2131100992;
    public static int pad_dp_15 = 2131100993;
    public static int pad_dp_150 = 2131100994;
    public static int pad_dp_151 = 2131100995;
    public static int pad_dp_152 = 2131100996;
    public static int pad_dp_153 = 2131100997;
    public static int pad_dp_154 = 2131100998;
    public static int pad_dp_155 = 2131100999;
    public static int pad_dp_156 = 2131101000;
    public static int pad_dp_157 = 2131101001;
    public static int pad_dp_158 = 2131101002;
    public static int pad_dp_159 = 2131101003;
    public static int pad_dp_16 = 2131101004;
    public static int pad_dp_160 = 2131101005;
    public static int pad_dp_161 = 2131101006;
    public static int pad_dp_162 = 2131101007;
    public static int pad_dp_163 = 2131101008;
    public static int pad_dp_164 = 2131101009;
    public static int pad_dp_165 = 2131101010;
    public static int pad_dp_166 = 2131101011;
    public static int pad_dp_167 = 2131101012;
    public static int pad_dp_168 = 2131101013;
    public static int pad_dp_169 = 2131101014;
    public static int pad_dp_17 = 2131101015;
    public static int pad_dp_170 = 2131101016;
    public static int pad_dp_171 = 2131101017;
    public static int pad_dp_172 = 2131101018;
    public static int pad_dp_173 = 2131101019;
    public static int pad_dp_174 = 2131101020;
    public static int pad_dp_175 = 2131101021;
    public static int pad_dp_176 = 2131101022;
    public static int pad_dp_177 = 2131101023;
    public static int pad_dp_178 = 2131101024;
    public static int pad_dp_179 = 2131101025;
    public static int pad_dp_18 = 2131101026;
    public static int pad_dp_180 = 2131101027;
    public static int pad_dp_181 = 2131101028;
    public static int pad_dp_182 = 2131101029;
    public static int pad_dp_183 = 2131101030;
    public static int pad_dp_184 = 2131101031;
    public static int pad_dp_185 = 2131101032;
    public static int pad_dp_186 = 2131101033;
    public static int pad_dp_187 = 2131101034;
    public static int pad_dp_188 = 2131101035;
    public static int pad_dp_189 = 2131101036;
    public static int pad_dp_19 = 2131101037;
    public static int pad_dp_190 = 2131101038;
    public static int pad_dp_191 = 2131101039;
    public static int pad_dp_192 = 2131101040;
    public static int pad_dp_193 = 2131101041;
    public static int pad_dp_194 = 2131101042;
    public static int pad_dp_195 = 2131101043;
    public static int pad_dp_196 = 2131101044;
    public static int pad_dp_197 = 2131101045;
    public static int pad_dp_198 = 2131101046;
    public static int pad_dp_199 = 2131101047;
    /**
     * pad_dp_1_4 is 2131100932, second in value after pad_dp_1 but listed after pad_dp_199, just
     * like dp_1_4.
     */
    public static int pad_dp_1_4 = 2131100932;
    public static int pad_dp_1_5 = 2131100933;
    /**
     * pad_dp_2 is 2131101048, one above pad_dp_199 at 2131101047, so the pad_dp_ blocks are as
     * contiguous as the dp_ blocks.
     */
    public static int pad_dp_2 = 2131101048;
    public static int pad_dp_20 = 2131101050;
    public static int pad_dp_200 = 2131101051;
    public static int pad_dp_201 = 2131101052;
    public static int pad_dp_202 = 2131101053;
    public static int pad_dp_203 = 2131101054;
    public static int pad_dp_204 = 2131101055;
    public static int pad_dp_205 = 2131101056;
    public static int pad_dp_206 = 2131101057;
    public static int pad_dp_207 = 2131101058;
    public static int pad_dp_208 = 2131101059;
    public static int pad_dp_209 = 2131101060;
    public static int pad_dp_21 = 2131101061;
    public static int pad_dp_210 = 2131101062;
    public static int pad_dp_211 = 2131101063;
    public static int pad_dp_212 = 2131101064;
    public static int pad_dp_213 = 2131101065;
    public static int pad_dp_214 = 2131101066;
    public static int pad_dp_215 = 2131101067;
    public static int pad_dp_216 = 2131101068;
    public static int pad_dp_217 = 2131101069;
    public static int pad_dp_218 = 2131101070;
    public static int pad_dp_219 = 2131101071;
    public static int pad_dp_22 = 2131101072;
    public static int pad_dp_220 = 2131101073;
    public static int pad_dp_221 = 2131101074;
    public static int pad_dp_222 = 2131101075;
    public static int pad_dp_223 = 2131101076;
    public static int pad_dp_224 = 2131101077;
    public static int pad_dp_225 = 2131101078;
    public static int pad_dp_226 = 2131101079;
    public static int pad_dp_227 = 2131101080;
    public static int pad_dp_228 = 2131101081;
    public static int pad_dp_229 = 2131101082;
    public static int pad_dp_23 = 2131101083;
    public static int pad_dp_230 = 2131101084;
    public static int pad_dp_231 = 2131101085;
    public static int pad_dp_232 = 2131101086;
    public static int pad_dp_233 = 2131101087;
    public static int pad_dp_234 = 2131101088;
    public static int pad_dp_235 = 2131101089;
    public static int pad_dp_236 = 2131101090;
    public static int pad_dp_237 = 2131101091;
    public static int pad_dp_238 = 2131101092;
    public static int pad_dp_239 = 2131101093;
    public static int pad_dp_24 = 2131101094;
    public static int pad_dp_240 = 2131101095;
    public static int pad_dp_241 = 2131101096;
    public static int pad_dp_242 = 2131101097;
    public static int pad_dp_243 = 2131101098;
    public static int pad_dp_244 = 2131101099;
    public static int pad_dp_245 = 2131101100;
    public static int pad_dp_246 = 2131101101;
    public static int pad_dp_247 = 2131101102;
    public static int pad_dp_248 = 2131101103;
    public static int pad_dp_249 = 2131101104;
    public static int pad_dp_25 = 2131101105;
    public static int pad_dp_250 = 2131101106;
    public static int pad_dp_251 = 2131101107;
    public static int pad_dp_252 = 2131101108;
    public static int pad_dp_253 = 2131101109;
    public static int pad_dp_254 = 2131101110;
    public static int pad_dp_255 = 2131101111;
    public static int pad_dp_256 = 2131101112;
    public static int pad_dp_257 = 2131101113;
    public static int pad_dp_258 = 2131101114;
    public static int pad_dp_259 = 2131101115;
    public static int pad_dp_26 = 2131101116;
    public static int pad_dp_260 = 2131101117;
    public static int pad_dp_261 = 2131101118;
    public static int pad_dp_262 = 2131101119;
    public static int pad_dp_263 = 2131101120;
    public static int pad_dp_264 = 2131101121;
    public static int pad_dp_265 = 2131101122;
    public static int pad_dp_266 = 2131101123;
    public static int pad_dp_267 = 2131101124;
    public static int pad_dp_268 = 2131101125;
    public static int pad_dp_269 = 2131101126;
    public static int pad_dp_27 = 2131101127;
    public static int pad_dp_270 = 2131101128;
    public static int pad_dp_271 = 2131101129;
    public static int pad_dp_272 = 2131101130;
    public static int pad_dp_273 = 2131101131;
    public static int pad_dp_274 = 2131101132;
    public static int pad_dp_275 = 2131101133;
    public static int pad_dp_276 = 2131101134;
    public static int pad_dp_277 = 2131101135;
    public static int pad_dp_278 = 2131101136;
    public static int pad_dp_279 = 2131101137;
    public static int pad_dp_28 = 2131101138;
    public static int pad_dp_280 = 2131101139;
    public static int pad_dp_281 = 2131101140;
    public static int pad_dp_282 = 2131101141;
    public static int pad_dp_283 = 2131101142;
    public static int pad_dp_284 = 2131101143;
    public static int pad_dp_285 = 2131101144;
    public static int pad_dp_286 = 2131101145;
    public static int pad_dp_287 = 2131101146;
    public static int pad_dp_288 = 2131101147;
    public static int pad_dp_289 = 2131101148;
    public static int pad_dp_29 = 2131101149;
    public static int pad_dp_290 = 2131101150;
    public static int pad_dp_291 = 2131101151;
    public static int pad_dp_292 = 2131101152;
    public static int pad_dp_293 = 2131101153;
    public static int pad_dp_294 = 2131101154;
    public static int pad_dp_295 = 2131101155;
    public static int pad_dp_296 = 2131101156;
    public static int pad_dp_297 = 2131101157;
    public static int pad_dp_298 = 2131101158;
    public static int pad_dp_299 = 2131101159;
    /**
     * pad_dp_2_5 is 2131101049, which is dp_2_5 at 2131099912 plus 1137.
     */
    public static int pad_dp_2_5 = 2131101049;
    public static int pad_dp_3 = 2131101160;
    public static int pad_dp_30 = 2131101162;
    public static int pad_dp_300 = 2131101163;
    public static int pad_dp_301 = 2131101164;
    public static int pad_dp_302 = 2131101165;
    public static int pad_dp_303 = 2131101166;
    public static int pad_dp_304 = 2131101167;
    public static int pad_dp_305 = 2131101168;
    public static int pad_dp_306 = 2131101169;
    public static int pad_dp_307 = 2131101170;
    public static int pad_dp_308 = 2131101171;
    public static int pad_dp_309 = 2131101172;
    public static int pad_dp_31 = 2131101173;
    public static int pad_dp_310 = 2131101174;
    public static int pad_dp_311 = 2131101175;
    public static int pad_dp_312 = 2131101176;
    public static int pad_dp_313 = 2131101177;
    public static int pad_dp_314 = 2131101178;
    public static int pad_dp_315 = 2131101179;
    public static int pad_dp_316 = 2131101180;
    public static int pad_dp_317 = 2131101181;
    public static int pad_dp_318 = 2131101182;
    public static int pad_dp_319 = 2131101183;
    public static int pad_dp_32 = 2131101184;
    public static int pad_dp_320 = 2131101185;
    public static int pad_dp_321 = 2131101186;
    public static int pad_dp_322 = 2131101187;
    public static int pad_dp_323 = 2131101188;
    public static int pad_dp_324 = 2131101189;
    public static int pad_dp_325 = 2131101190;
    public static int pad_dp_326 = 2131101191;
    public static int pad_dp_327 = 2131101192;
    public static int pad_dp_328 = 2131101193;
    public static int pad_dp_329 = 2131101194;
    public static int pad_dp_33 = 2131101195;
    public static int pad_dp_330 = 2131101196;
    public static int pad_dp_331 = 2131101197;
    public static int pad_dp_332 = 2131101198;
    public static int pad_dp_333 = 2131101199;
    public static int pad_dp_334 = 2131101200;
    public static int pad_dp_335 = 2131101201;
    public static int pad_dp_336 = 2131101202;
    public static int pad_dp_337 = 2131101203;
    public static int pad_dp_338 = 2131101204;
    public static int pad_dp_339 = 2131101205;
    public static int pad_dp_34 = 2131101206;
    public static int pad_dp_340 = 2131101207;
    public static int pad_dp_341 = 2131101208;
    public static int pad_dp_342 = 2131101209;
    public static int pad_dp_343 = 2131101210;
    public static int pad_dp_344 = 2131101211;
    public static int pad_dp_345 = 2131101212;
    public static int pad_dp_346 = 2131101213;
    public static int pad_dp_347 = 2131101214;
    public static int pad_dp_348 = 2131101215;
    public static int pad_dp_349 = 2131101216;
    public static int pad_dp_35 = 2131101217;
    public static int pad_dp_350 = 2131101218;
    public static int pad_dp_351 = 2131101219;
    public static int pad_dp_352 = 2131101220;
    public static int pad_dp_353 = 2131101221;
    public static int pad_dp_354 = 2131101222;
    public static int pad_dp_355 = 2131101223;
    public static int pad_dp_356 = 2131101224;
    public static int pad_dp_357 = 2131101225;
    public static int pad_dp_358 = 2131101226;
    public static int pad_dp_359 = 2131101227;
    public static int pad_dp_36 = 2131101228;
    public static int pad_dp_360 = 2131101229;
    public static int pad_dp_361 = 2131101230;
    public static int pad_dp_362 = 2131101231;
    public static int pad_dp_363 = 2131101232;
    public static int pad_dp_364 = 2131101233;
    public static int pad_dp_365 = 2131101234;
    public static int pad_dp_366 = 2131101235;
    public static int pad_dp_367 = 2131101236;
    public static int pad_dp_368 = 2131101237;
    public static int pad_dp_369 = 2131101238;
    public static int pad_dp_37 = 2131101239;
    public static int pad_dp_370 = 2131101240;
    public static int pad_dp_371 = 2131101241;
    public static int pad_dp_372 = 2131101242;
    public static int pad_dp_373 = 2131101243;
    public static int pad_dp_374 = 2131101244;
    public static int pad_dp_375 = 2131101245;
    public static int pad_dp_376 = 2131101246;
    public static int pad_dp_377 = 2131101247;
    public static int pad_dp_378 = 2131101248;
    public static int pad_dp_379 = 2131101249;
    public static int pad_dp_38 = 2131101250;
    public static int pad_dp_380 = 2131101251;
    public static int pad_dp_381 = 2131101252;
    public static int pad_dp_382 = 2131101253;
    public static int pad_dp_383 = 2131101254;
    public static int pad_dp_384 = 2131101255;
    public static int pad_dp_385 = 2131101256;
    public static int pad_dp_386 = 2131101257;
    public static int pad_dp_387 = 2131101258;
    public static int pad_dp_388 = 2131101259;
    public static int pad_dp_389 = 2131101260;
    public static int pad_dp_39 = 2131101261;
    public static int pad_dp_390 = 2131101262;
    public static int pad_dp_391 = 2131101263;
    public static int pad_dp_392 = 2131101264;
    public static int pad_dp_393 = 2131101265;
    public static int pad_dp_394 = 2131101266;
    public static int pad_dp_395 = 2131101267;
    public static int pad_dp_396 = 2131101268;
    public static int pad_dp_397 = 2131101269;
    public static int pad_dp_398 = 2131101270;
    public static int pad_dp_399 = 2131101271;
    public static int pad_dp_3_5 = 2131101161;
    /**
     * pad_dp_4 is 2131101272, which is dp_4 at 2131100135 plus 1137.
     */
    public static int pad_dp_4 = 2131101272;
    public static int pad_dp_40 = 2131101274;
    public static int pad_dp_400 = 2131101275;
    public static int pad_dp_401 = 2131101276;
    public static int pad_dp_402 = 2131101277;
    public static int pad_dp_403 = 2131101278;
    public static int pad_dp_404 = 2131101279;
    public static int pad_dp_405 = 2131101280;
    public static int pad_dp_406 = 2131101281;
    public static int pad_dp_407 = 2131101282;
    public static int pad_dp_408 = 2131101283;
    public static int pad_dp_409 = 2131101284;
    public static int pad_dp_41 = 2131101285;
    public static int pad_dp_410 = 2131101286;
    public static int pad_dp_411 = 2131101287;
    public static int pad_dp_412 = 2131101288;
    public static int pad_dp_413 = 2131101289;
    public static int pad_dp_414 = 2131101290;
    public static int pad_dp_415 = 2131101291;
    public static int pad_dp_416 = 2131101292;
    public static int pad_dp_417 = 2131101293;
    public static int pad_dp_418 = 2131101294;
    public static int pad_dp_419 = 2131101295;
    public static int pad_dp_42 = 2131101296;
    public static int pad_dp_420 = 2131101297;
    public static int pad_dp_421 = 2131101298;
    public static int pad_dp_422 = 2131101299;
    public static int pad_dp_423 = 2131101300;
    public static int pad_dp_424 = 2131101301;
    public static int pad_dp_425 = 2131101302;
    public static int pad_dp_426 = 2131101303;
    public static int pad_dp_427 = 2131101304;
    public static int pad_dp_428 = 2131101305;
    public static int pad_dp_429 = 2131101306;
    public static int pad_dp_43 = 2131101307;
    public static int pad_dp_430 = 2131101308;
    public static int pad_dp_431 = 2131101309;
    public static int pad_dp_432 = 2131101310;
    public static int pad_dp_433 = 2131101311;
    public static int pad_dp_434 = 2131101312;
    public static int pad_dp_435 = 2131101313;
    public static int pad_dp_436 = 2131101314;
    public static int pad_dp_437 = 2131101315;
    public static int pad_dp_438 = 2131101316;
    public static int pad_dp_439 = 2131101317;
    public static int pad_dp_44 = 2131101318;
    public static int pad_dp_440 = 2131101319;
    public static int pad_dp_441 = 2131101320;
    public static int pad_dp_442 = 2131101321;
    public static int pad_dp_443 = 2131101322;
    public static int pad_dp_444 = 2131101323;
    public static int pad_dp_445 = 2131101324;
    public static int pad_dp_446 = 2131101325;
    public static int pad_dp_447 = 2131101326;
    public static int pad_dp_448 = 2131101327;
    public static int pad_dp_449 = 2131101328;
    public static int pad_dp_45 = 2131101329;
    public static int pad_dp_450 = 2131101330;
    public static int pad_dp_451 = 2131101331;
    public static int pad_dp_452 = 2131101332;
    public static int pad_dp_453 = 2131101333;
    public static int pad_dp_454 = 2131101334;
    public static int pad_dp_455 = 2131101335;
    public static int pad_dp_456 = 2131101336;
    public static int pad_dp_457 = 2131101337;
    public static int pad_dp_458 = 2131101338;
    public static int pad_dp_459 = 2131101339;
    public static int pad_dp_46 = 2131101340;
    public static int pad_dp_460 = 2131101341;
    public static int pad_dp_461 = 2131101342;
    public static int pad_dp_462 = 2131101343;
    public static int pad_dp_463 = 2131101344;
    public static int pad_dp_464 = 2131101345;
    public static int pad_dp_465 = 2131101346;
    public static int pad_dp_466 = 2131101347;
    public static int pad_dp_467 = 2131101348;
    public static int pad_dp_468 = 2131101349;
    public static int pad_dp_469 = 2131101350;
    public static int pad_dp_47 = 2131101351;
    public static int pad_dp_470 = 2131101352;
    public static int pad_dp_471 = 2131101353;
    public static int pad_dp_472 = 2131101354;
    public static int pad_dp_473 = 2131101355;
    public static int pad_dp_474 = 2131101356;
    public static int pad_dp_475 = 2131101357;
    public static int pad_dp_476 = 2131101358;
    public static int pad_dp_477 = 2131101359;
    public static int pad_dp_478 = 2131101360;
    public static int pad_dp_479 = 2131101361;
    public static int pad_dp_48 = 2131101362;
    /**
     * pad_dp_480 is 2131101363, which is dp_480 at 2131100226 plus 1137. Past this point the
     * pad_dp_ three-digit names are the same sparse set as in dp_.
     */
    public static int pad_dp_480 = 2131101363;
    public static int pad_dp_49 = 2131101364;
    public static int pad_dp_4_5 = 2131101273;
    public static int pad_dp_5 = 2131101365;
    public static int pad_dp_50 = 2131101367;
    public static int pad_dp_500 = 2131101368;
    public static int pad_dp_51 = 2131101369;
    public static int pad_dp_52 = 2131101370;
    public static int pad_dp_520 = 2131101371;
    public static int pad_dp_53 = 2131101372;
    public static int pad_dp_530 = 2131101373;
    public static int pad_dp_54 = 2131101374;
    /**
     * pad_dp_547 is 2131101375, directly after pad_dp_54 at 2131101374, like its dp_ twin.
     */
    public static int pad_dp_547 = 2131101375;
    public static int pad_dp_55 = 2131101376;
    public static int pad_dp_56 = 2131101377;
    public static int pad_dp_560 = 2131101378;
    public static int pad_dp_57 = 2131101379;
    public static int pad_dp_58 = 2131101380;
    public static int pad_dp_59 = 2131101381;
    public static int pad_dp_5_5 = 2131101366;
    public static int pad_dp_6 = 2131101382;
    public static int pad_dp_60 = 2131101385;
    public static int pad_dp_600 = 2131101386;
    public static int pad_dp_61 = 2131101387;
    public static int pad_dp_610 = 2131101388;
    public static int pad_dp_62 = 2131101389;
    public static int pad_dp_63 = 2131101390;
    public static int pad_dp_64 = 2131101391;
    public static int pad_dp_640 = 2131101392;
    public static int pad_dp_65 = 2131101393;
    public static int pad_dp_66 = 2131101394;
    public static int pad_dp_660 = 2131101395;
    public static int pad_dp_67 = 2131101396;
    public static int pad_dp_68 = 2131101397;
    public static int pad_dp_69 = 2131101398;
    /**
     * pad_dp_6_4 is 2131101383 and pad_dp_6_5 is 2131101384, both between pad_dp_6 at 2131101382
     * and pad_dp_60 at 2131101385, the same order the dp_ family uses.
     */
    public static int pad_dp_6_4 = 2131101383;
    public static int pad_dp_6_5 = 2131101384;
    public static int pad_dp_7 = 2131101399;
    public static int pad_dp_70 = 2131101401;
    public static int pad_dp_71 = 2131101402;
    public static int pad_dp_72 = 2131101403;
    /**
     * pad_dp_720 is 2131101404, which is dp_720 at 2131100267 plus 1137.
     */
    public static int pad_dp_720 = 2131101404;
    public static int pad_dp_73 = 2131101405;
    public static int pad_dp_74 = 2131101406;
    public static int pad_dp_75 = 2131101407;
    public static int pad_dp_76 = 2131101408;
    public static int pad_dp_77 = 2131101409;
    public static int pad_dp_78 = 2131101410;
    public static int pad_dp_79 = 2131101411;
    public static int pad_dp_7_5 = 2131101400;
    public static int pad_dp_8 = 2131101412;
    public static int pad_dp_80 = 2131101414;
    public static int pad_dp_81 = 2131101415;
    public static int pad_dp_82 = 2131101416;
    public static int pad_dp_83 = 2131101417;
    public static int pad_dp_84 = 2131101418;
    public static int pad_dp_85 = 2131101419;
    public static int pad_dp_86 = 2131101420;
    public static int pad_dp_87 = 2131101421;
    public static int pad_dp_88 = 2131101422;
    public static int pad_dp_89 = 2131101423;
    public static int pad_dp_8_5 = 2131101413;
    public static int pad_dp_9 = 2131101424;
    public static int pad_dp_90 = 2131101426;
    public static int pad_dp_91 = 2131101427;
    public static int pad_dp_92 = 2131101428;
    public static int pad_dp_93 = 2131101429;
    public static int pad_dp_94 = 2131101430;
    public static int pad_dp_95 = 2131101431;
    public static int pad_dp_96 = 2131101432;
    public static int pad_dp_97 = 2131101433;
    public static int pad_dp_98 = 2131101434;
    /**
     * pad_dp_99 is 2131101435, the highest pad_dp_ value and dp_99 plus 1137.
     */
    public static int pad_dp_99 = 2131101435;
    /**
     * pad_dp_9_5 is 2131101425 and closes the pad_dp_ listing, which is dp_9_5 at 2131100288 plus
     * 1137.
     */
    public static int pad_dp_9_5 = 2131101425;
    /**
     * pad_sp_0 is 2131101436, one above pad_dp_99, so unlike the jump between dp_ and pad_dp_
     * there is no hole here. The pad_sp_ family has 71 names, pad_sp_0 to pad_sp_60 plus
     * pad_sp_0_5 to pad_sp_9_5, and its values run without holes from 2131101436 to 2131101506.
     */
    public static int pad_sp_0 = 2131101436;
    public static int pad_sp_0_5 = 2131101437;
    /**
     * pad_sp_1 is 2131101438. pad_sp_1_5 takes 439 and pad_sp_10 takes 440, the same
     * underscore-first value order used in the dp_ families.
     */
    public static int pad_sp_1 = 2131101438;
    public static int pad_sp_10 = 2131101440;
    public static int pad_sp_11 = 2131101441;
    public static int pad_sp_12 = 2131101442;
    public static int pad_sp_13 = 2131101443;
    public static int pad_sp_14 = 2131101444;
    public static int pad_sp_15 = 2131101445;
    public static int pad_sp_16 = 2131101446;
    public static int pad_sp_17 = 2131101447;
    public static int pad_sp_18 = 2131101448;
    public static int pad_sp_19 = 2131101449;
    /**
     * pad_sp_1_5 is 2131101439, listed after pad_sp_19 but valued right after pad_sp_1.
     */
    public static int pad_sp_1_5 = 2131101439;
    /**
     * pad_sp_2 is 2131101450, one above pad_sp_19 at 449. The family has no three-digit names, so
     * each tens block holds exactly 12 values: the single digit, its _5 entry and ten two-digit
     * names.
     */
    public static int pad_sp_2 = 2131101450;
    public static int pad_sp_20 = 2131101452;
    public static int pad_sp_21 = 2131101453;
    public static int pad_sp_22 = 2131101454;
    public static int pad_sp_23 = 2131101455;
    public static int pad_sp_24 = 2131101456;
    public static int pad_sp_25 = 2131101457;
    public static int pad_sp_26 = 2131101458;
    public static int pad_sp_27 = 2131101459;
    public static int pad_sp_28 = 2131101460;
    public static int pad_sp_29 = 2131101461;
    public static int pad_sp_2_5 = 2131101451;
    public static int pad_sp_3 = 2131101462;
    public static int pad_sp_30 = 2131101464;
    public static int pad_sp_31 = 2131101465;
    public static int pad_sp_32 = 2131101466;
    public static int pad_sp_33 = 2131101467;
    public static int pad_sp_34 = 2131101468;
    public static int pad_sp_35 = 2131101469;
    public static int pad_sp_36 = 2131101470;
    public static int pad_sp_37 = 2131101471;
    public static int pad_sp_38 = 2131101472;
    public static int pad_sp_39 = 2131101473;
    public static int pad_sp_3_5 = 2131101463;
    public static int pad_sp_4 = 2131101474;
    public static int pad_sp_40 = 2131101476;
    public static int pad_sp_41 = 2131101477;
    public static int pad_sp_42 = 2131101478;
    public static int pad_sp_43 = 2131101479;
    public static int pad_sp_44 = 2131101480;
    public static int pad_sp_45 = 2131101481;
    public static int pad_sp_46 = 2131101482;
    public static int pad_sp_47 = 2131101483;
    public static int pad_sp_48 = 2131101484;
    public static int pad_sp_49 = 2131101485;
    public static int pad_sp_4_5 = 2131101475;
    public static int pad_sp_5 = 2131101486;
    public static int pad_sp_50 = 2131101488;
    public static int pad_sp_51 = 2131101489;
    public static int pad_sp_52 = 2131101490;
    public static int pad_sp_53 = 2131101491;
    public static int pad_sp_54 = 2131101492;
    public static int pad_sp_55 = 2131101493;
    public static int pad_sp_56 = 2131101494;
    public static int pad_sp_57 = 2131101495;
    public static int pad_sp_58 = 2131101496;
    public static int pad_sp_59 = 2131101497;
    public static int pad_sp_5_5 = 2131101487;
    /**
     * pad_sp_6 is 2131101498. Its block is shorter because pad_sp_60 is the only two-digit name
     * starting with 6: pad_sp_6 is 498, pad_sp_6_5 is 499 and pad_sp_60 is 500.
     */
    public static int pad_sp_6 = 2131101498;
    public static int pad_sp_60 = 2131101500;
    /**
     * pad_sp_6_5 is listed after pad_sp_60 although its value is one lower, the same
     * character-order effect seen throughout.
     */
    public static int pad_sp_6_5 = 2131101499;
    /**
     * pad_sp_7 is 2131101501. No pad_sp_7x names exist, so pad_sp_7, pad_sp_7_5, pad_sp_8 and
     * onward are listed in value order, climbing by one.
     */
    public static int pad_sp_7 = 2131101501;
    public static int pad_sp_7_5 = 2131101502;
    public static int pad_sp_8 = 2131101503;
    public static int pad_sp_8_5 = 2131101504;
    public static int pad_sp_9 = 2131101505;
    /**
     * pad_sp_9_5 is 2131101506, both the last listed and the highest pad_sp_ value.
     */
    public static int pad_sp_9_5 = 2131101506;
    /**
     * sp_0 is 2131101508, exactly 72 above pad_sp_0. The value 2131101507 between the two families
     * belongs to no field here. sp_ has the same 71 names in the same order as pad_sp_, so every
     * sp_ value is its pad_sp_ twin plus 72.
     */
    public static int sp_0 = 2131101508;
    public static int sp_0_5 = 2131101509;
    /**
     * sp_1 is 2131101510, which is pad_sp_1 at 2131101438 plus 72. sp_1_5 takes 511 and sp_10
     * takes 512.
     */
    public static int sp_1 = 2131101510;
    public static int sp_10 = 2131101512;
    public static int sp_11 = 2131101513;
    public static int sp_12 = 2131101514;
    public static int sp_13 = 2131101515;
    public static int sp_14 = 2131101516;
    public static int sp_15 = 2131101517;
    public static int sp_16 = 2131101518;
    public static int sp_17 = 2131101519;
    public static int sp_18 = 2131101520;
    public static int sp_19 = 2131101521;
    /**
     * sp_1_5 is 2131101511, matching pad_sp_1_5 at 2131101439 plus 72.
     */
    public static int sp_1_5 = 2131101511;
    /**
     * sp_2 is 2131101522, one above sp_19 at 521, so the sp_ tens blocks of 12 values follow each
     * other with no hole.
     */
    public static int sp_2 = 2131101522;
    public static int sp_20 = 2131101524;
    public static int sp_21 = 2131101525;
    public static int sp_22 = 2131101526;
    public static int sp_23 = 2131101527;
    public static int sp_24 = 2131101528;
    public static int sp_25 = 2131101529;
    public static int sp_26 = 2131101530;
    public static int sp_27 = 2131101531;
    public static int sp_28 = 2131101532;
    public static int sp_29 = 2131101533;
    public static int sp_2_5 = 2131101523;
    public static int sp_3 = 2131101534;
    public static int sp_30 = 2131101536;
    public static int sp_31 = 2131101537;
    public static int sp_32 = 2131101538;
    public static int sp_33 = 2131101539;
    public static int sp_34 = 2131101540;
    public static int sp_35 = 2131101541;
    public static int sp_36 = 2131101542;
    public static int sp_37 = 2131101543;
    public static int sp_38 = 2131101544;
    public static int sp_39 = 2131101545;
    public static int sp_3_5 = 2131101535;
    public static int sp_4 = 2131101546;
    public static int sp_40 = 2131101548;
    public static int sp_41 = 2131101549;
    public static int sp_42 = 2131101550;
    public static int sp_43 = 2131101551;
    public static int sp_44 = 2131101552;
    public static int sp_45 = 2131101553;
    public static int sp_46 = 2131101554;
    public static int sp_47 = 2131101555;
    public static int sp_48 = 2131101556;
    public static int sp_49 = 2131101557;
    public static int sp_4_5 = 2131101547;
    /**
     * sp_5 is 2131101558, which is pad_sp_5 at 2131101486 plus 72.
     */
    public static int sp_5 = 2131101558;
    public static int sp_50 = 2131101560;
    public static int sp_51 = 2131101561;
    public static int sp_52 = 2131101562;
    public static int sp_53 = 2131101563;
    public static int sp_54 = 2131101564;
    public static int sp_55 = 2131101565;
    public static int sp_56 = 2131101566;
    public static int sp_57 = 2131101567;
    public static int sp_58 = 2131101568;
    public static int sp_59 = 2131101569;
    public static int sp_5_5 = 2131101559;
    public static int sp_6 = 2131101570;
    /**
     * sp_60 is 2131101572, listed before sp_6_5 but one higher than it, since sp_6_5 is 571.
     */
    public static int sp_60 = 2131101572;
    /**
     * sp_6_5 is 2131101571, between sp_6 at 570 and sp_60 at 572 in value.
     */
    public static int sp_6_5 = 2131101571;
    /**
     * sp_7 is 2131101573. From here to the end, listing order and value order agree because no
     * sp_7x, sp_8x or sp_9x names exist.
     */
    public static int sp_7 = 2131101573;
    public static int sp_7_5 = 2131101574;
    public static int sp_8 = 2131101575;
    public static int sp_8_5 = 2131101576;
    public static int sp_9 = 2131101577;
    /**
     * sp_9_5 is 2131101578, the highest value in the class and pad_sp_9_5 plus 72.
     */
    public static int sp_9_5 = 2131101578;

    /**
     * The empty private constructor is the only constructor, and nothing in the class calls it, so
     * no R$dimen object is ever created and the class serves only as a holder for the static
     * fields.
     */
    private R$dimen() {
    }
}
