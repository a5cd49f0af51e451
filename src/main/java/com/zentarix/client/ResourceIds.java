/*
 * Gathers integer ids into public static fields that the rest of the program reads directly; there
 * are no methods and no state beyond the fields. The first, longer group names each field "res"
 * followed by the exact digits it holds, set from a literal. The second group gives each field the
 * name of the R.string member it copies, except one that copies from R.layout. The only code that
 * runs is class initialization, triggered by the first read of any field, which assigns the fields
 * in the order written; no field reads another field of this class, so that order changes no
 * value. The fields are not final, so they are not compile-time constants, and any code can
 * reassign them.
 */
package com.zentarix.client;

// Android resource identifiers, one field per id.
public final class ResourceIds {

     /**
      * In every line of this run the value is the number spelled in the field's own name, so a
      * lookup of "res" plus an id yields that same id, and a new entry must keep the two in step.
      * Values here climb from 2131951655 to 2131953153 over fifteen fields, then the field below
      * drops back to 2131951656. The list is therefore not sorted as a whole and has to be
      * searched by name, not by position.
      */
     public static int res2131951655 = 2131951655;

     public static int res2131951758 = 2131951758;

     public static int res2131951837 = 2131951837;

     public static int res2131951913 = 2131951913;

     public static int res2131951986 = 2131951986;

     public static int res2131952105 = 2131952105;

     public static int res2131952236 = 2131952236;

     public static int res2131952476 = 2131952476;

     public static int res2131952582 = 2131952582;

     public static int res2131952683 = 2131952683;

     public static int res2131952803 = 2131952803;

     public static int res2131952915 = 2131952915;

     public static int res2131953027 = 2131953027;

     public static int res2131953091 = 2131953091;

     public static int res2131953153 = 2131953153;

     /**
      * Second rising run, 2131951656 up to 2131953154. Its first six values sit one above the
      * matching field of the run before, for example 2131951758 then 2131951759, but the seventh,
      * 2131952239, is three above 2131952236. No fixed offset links neighbouring runs.
      */
     public static int res2131951656 = 2131951656;

     public static int res2131951759 = 2131951759;

     public static int res2131951838 = 2131951838;

     public static int res2131951914 = 2131951914;

     public static int res2131951987 = 2131951987;

     public static int res2131952106 = 2131952106;

     public static int res2131952239 = 2131952239;

     public static int res2131952477 = 2131952477;

     public static int res2131952584 = 2131952584;

     public static int res2131952684 = 2131952684;

     public static int res2131952805 = 2131952805;

     public static int res2131952918 = 2131952918;

     public static int res2131953028 = 2131953028;

     public static int res2131953092 = 2131953092;

     public static int res2131953154 = 2131953154;

     /**
      * Third run, 2131951657 to 2131953155. Java rejects two fields with one name, and each value
      * is written into its name. No two of these fields can therefore carry the same id unless a
      * name and its value disagree.
      */
     public static int res2131951657 = 2131951657;

     public static int res2131951760 = 2131951760;

     public static int res2131951840 = 2131951840;

     public static int res2131951915 = 2131951915;

     public static int res2131951988 = 2131951988;

     public static int res2131952108 = 2131952108;

     public static int res2131952242 = 2131952242;

     public static int res2131952478 = 2131952478;

     public static int res2131952585 = 2131952585;

     public static int res2131952685 = 2131952685;

     public static int res2131952808 = 2131952808;

     public static int res2131952919 = 2131952919;

     public static int res2131953029 = 2131953029;

     public static int res2131953093 = 2131953093;

     public static int res2131953155 = 2131953155;

     /**
      * Fourth run, 2131951658 to 2131953156. From its third to its fourth value, 2131951841 to
      * 2131951923, the step is 82, while the same two places in the previous run step only 75
      * (2131951840 to 2131951915). The spacing cannot be used to predict where an id sits.
      */
     public static int res2131951658 = 2131951658;

     public static int res2131951761 = 2131951761;

     public static int res2131951841 = 2131951841;

     public static int res2131951923 = 2131951923;

     public static int res2131951997 = 2131951997;

     public static int res2131952109 = 2131952109;

     public static int res2131952243 = 2131952243;

     public static int res2131952480 = 2131952480;

     public static int res2131952587 = 2131952587;

     public static int res2131952686 = 2131952686;

     public static int res2131952809 = 2131952809;

     public static int res2131952920 = 2131952920;

     public static int res2131953030 = 2131953030;

     public static int res2131953094 = 2131953094;

     public static int res2131953156 = 2131953156;

     /**
      * Run from 2131951659 to 2131953157. Every numeric field is set from a literal and none reads
      * another, so class initialization could assign them in any order and still produce the same
      * values.
      */
     public static int res2131951659 = 2131951659;

     public static int res2131951762 = 2131951762;

     public static int res2131951842 = 2131951842;

     public static int res2131951924 = 2131951924;

     public static int res2131951998 = 2131951998;

     public static int res2131952110 = 2131952110;

     public static int res2131952253 = 2131952253;

     public static int res2131952481 = 2131952481;

     public static int res2131952588 = 2131952588;

     public static int res2131952690 = 2131952690;

     public static int res2131952815 = 2131952815;

     public static int res2131952922 = 2131952922;

     public static int res2131953031 = 2131953031;

     public static int res2131953095 = 2131953095;

     public static int res2131953157 = 2131953157;

     /**
      * Run from 2131951660 to 2131953158. These fields are static but not final, so they are not
      * compile-time constants. A switch over an id cannot use res2131951660 as a case label, so
      * callers must compare with if and == instead.
      */
     public static int res2131951660 = 2131951660;

     public static int res2131951763 = 2131951763;

     public static int res2131951843 = 2131951843;

     public static int res2131951926 = 2131951926;

     public static int res2131951999 = 2131951999;

     public static int res2131952111 = 2131952111;

     public static int res2131952254 = 2131952254;

     public static int res2131952483 = 2131952483;

     public static int res2131952589 = 2131952589;

     public static int res2131952694 = 2131952694;

     public static int res2131952816 = 2131952816;

     public static int res2131952924 = 2131952924;

     public static int res2131953032 = 2131953032;

     public static int res2131953097 = 2131953097;

     public static int res2131953158 = 2131953158;

     /**
      * Run from 2131951661 to 2131953159. The run after it starts at 2131951665, skipping
      * 2131951662 to 2131951664. Not every number in the range has a field in these runs, so code
      * that steps through ids by adding one can reach a number with no field.
      */
     public static int res2131951661 = 2131951661;

     public static int res2131951764 = 2131951764;

     public static int res2131951845 = 2131951845;

     public static int res2131951927 = 2131951927;

     public static int res2131952004 = 2131952004;

     public static int res2131952112 = 2131952112;

     public static int res2131952266 = 2131952266;

     public static int res2131952484 = 2131952484;

     public static int res2131952590 = 2131952590;

     public static int res2131952695 = 2131952695;

     public static int res2131952818 = 2131952818;

     public static int res2131952928 = 2131952928;

     public static int res2131953033 = 2131953033;

     public static int res2131953098 = 2131953098;

     public static int res2131953159 = 2131953159;

     /**
      * Run from 2131951665 to 2131953160. The next run starts at 2131951667, so 2131951666 has no
      * field at the start of either run.
      */
     public static int res2131951665 = 2131951665;

     public static int res2131951765 = 2131951765;

     public static int res2131951847 = 2131951847;

     public static int res2131951928 = 2131951928;

     public static int res2131952005 = 2131952005;

     public static int res2131952113 = 2131952113;

     public static int res2131952267 = 2131952267;

     public static int res2131952491 = 2131952491;

     public static int res2131952595 = 2131952595;

     public static int res2131952696 = 2131952696;

     public static int res2131952821 = 2131952821;

     public static int res2131952929 = 2131952929;

     public static int res2131953034 = 2131953034;

     public static int res2131953100 = 2131953100;

     public static int res2131953160 = 2131953160;

     /**
      * Run from 2131951667 to 2131953161. The first read of any field here runs class
      * initialization, which assigns every field in the class at once. The first access therefore
      * pays for all of them, and later reads cost only a field load.
      */
     public static int res2131951667 = 2131951667;

     public static int res2131951766 = 2131951766;

     public static int res2131951848 = 2131951848;

     public static int res2131951929 = 2131951929;

     public static int res2131952006 = 2131952006;

     public static int res2131952114 = 2131952114;

     public static int res2131952268 = 2131952268;

     public static int res2131952494 = 2131952494;

     public static int res2131952600 = 2131952600;

     public static int res2131952697 = 2131952697;

     public static int res2131952823 = 2131952823;

     public static int res2131952932 = 2131952932;

     public static int res2131953035 = 2131953035;

     public static int res2131953101 = 2131953101;

     public static int res2131953161 = 2131953161;

     /**
      * Run from 2131951668 to 2131953162. The fields are public and not final, so any code can
      * assign a new number to one. After that, every later reader gets the new value, and the
      * field's name no longer matches what it holds.
      */
     public static int res2131951668 = 2131951668;

     public static int res2131951767 = 2131951767;

     public static int res2131951850 = 2131951850;

     public static int res2131951930 = 2131951930;

     public static int res2131952008 = 2131952008;

     public static int res2131952116 = 2131952116;

     public static int res2131952269 = 2131952269;

     public static int res2131952495 = 2131952495;

     public static int res2131952603 = 2131952603;

     public static int res2131952699 = 2131952699;

     public static int res2131952824 = 2131952824;

     public static int res2131952939 = 2131952939;

     public static int res2131953036 = 2131953036;

     public static int res2131953102 = 2131953102;

     public static int res2131953162 = 2131953162;

     /**
      * Run from 2131951669 to 2131953163. Its seventh field, res2131952282, is 13 above the
      * 2131952269 at the same place in the previous run. Positions across runs do not line up by a
      * fixed step.
      */
     public static int res2131951669 = 2131951669;

     public static int res2131951768 = 2131951768;

     public static int res2131951851 = 2131951851;

     public static int res2131951933 = 2131951933;

     public static int res2131952009 = 2131952009;

     public static int res2131952117 = 2131952117;

     public static int res2131952282 = 2131952282;

     public static int res2131952497 = 2131952497;

     public static int res2131952604 = 2131952604;

     public static int res2131952701 = 2131952701;

     public static int res2131952825 = 2131952825;

     public static int res2131952940 = 2131952940;

     public static int res2131953037 = 2131953037;

     public static int res2131953103 = 2131953103;

     public static int res2131953163 = 2131953163;

     /**
      * Run from 2131951670 to 2131953164. Its second value, 2131951770, is two above the previous
      * run's 2131951768, so 2131951769 has no field in either of these runs.
      */
     public static int res2131951670 = 2131951670;

     public static int res2131951770 = 2131951770;

     public static int res2131951852 = 2131951852;

     public static int res2131951934 = 2131951934;

     public static int res2131952010 = 2131952010;

     public static int res2131952118 = 2131952118;

     public static int res2131952284 = 2131952284;

     public static int res2131952504 = 2131952504;

     public static int res2131952606 = 2131952606;

     public static int res2131952702 = 2131952702;

     public static int res2131952830 = 2131952830;

     public static int res2131952941 = 2131952941;

     public static int res2131953038 = 2131953038;

     public static int res2131953104 = 2131953104;

     public static int res2131953164 = 2131953164;

     /**
      * Run from 2131951671 to 2131953165. These values fit easily in an int: 2131953165 is below
      * Integer.MAX_VALUE, 2147483647, so none of the literals needs a long type or an L suffix.
      */
     public static int res2131951671 = 2131951671;

     public static int res2131951771 = 2131951771;

     public static int res2131951853 = 2131951853;

     public static int res2131951935 = 2131951935;

     public static int res2131952011 = 2131952011;

     public static int res2131952119 = 2131952119;

     public static int res2131952285 = 2131952285;

     public static int res2131952506 = 2131952506;

     public static int res2131952607 = 2131952607;

     public static int res2131952706 = 2131952706;

     public static int res2131952833 = 2131952833;

     public static int res2131952942 = 2131952942;

     public static int res2131953039 = 2131953039;

     public static int res2131953105 = 2131953105;

     public static int res2131953165 = 2131953165;

     /**
      * Run from 2131951672 to 2131953167. Its last value skips 2131953166, which would have been
      * one past the previous run's closing 2131953165.
      */
     public static int res2131951672 = 2131951672;

     public static int res2131951773 = 2131951773;

     public static int res2131951855 = 2131951855;

     public static int res2131951936 = 2131951936;

     public static int res2131952012 = 2131952012;

     public static int res2131952120 = 2131952120;

     public static int res2131952286 = 2131952286;

     public static int res2131952508 = 2131952508;

     public static int res2131952608 = 2131952608;

     public static int res2131952707 = 2131952707;

     public static int res2131952837 = 2131952837;

     public static int res2131952944 = 2131952944;

     public static int res2131953040 = 2131953040;

     public static int res2131953106 = 2131953106;

     public static int res2131953167 = 2131953167;

     /**
      * Run from 2131951673 to 2131953170. Its twelfth value, 2131952967, is 23 above the
      * 2131952944 at the same place in the run before, so the gaps within a run differ from one
      * run to the next.
      */
     public static int res2131951673 = 2131951673;

     public static int res2131951774 = 2131951774;

     public static int res2131951856 = 2131951856;

     public static int res2131951938 = 2131951938;

     public static int res2131952015 = 2131952015;

     public static int res2131952121 = 2131952121;

     public static int res2131952287 = 2131952287;

     public static int res2131952509 = 2131952509;

     public static int res2131952609 = 2131952609;

     public static int res2131952708 = 2131952708;

     public static int res2131952838 = 2131952838;

     public static int res2131952967 = 2131952967;

     public static int res2131953046 = 2131953046;

     public static int res2131953107 = 2131953107;

     public static int res2131953170 = 2131953170;

     /**
      * Run from 2131951674 to 2131953171. From the next run on, the runs have fourteen fields
      * instead of fifteen, and each ends near 2131953110 instead of climbing past 2131953160.
      */
     public static int res2131951674 = 2131951674;

     public static int res2131951776 = 2131951776;

     public static int res2131951858 = 2131951858;

     public static int res2131951939 = 2131951939;

     public static int res2131952035 = 2131952035;

     public static int res2131952122 = 2131952122;

     public static int res2131952297 = 2131952297;

     public static int res2131952510 = 2131952510;

     public static int res2131952610 = 2131952610;

     public static int res2131952709 = 2131952709;

     public static int res2131952840 = 2131952840;

     public static int res2131952968 = 2131952968;

     public static int res2131953047 = 2131953047;

     public static int res2131953108 = 2131953108;

     public static int res2131953171 = 2131953171;

     /**
      * Fourteen-field run, 2131951675 to 2131953109. It ends at 2131953109, well below the
      * 2131953171 that closed the run before, so a field lower in the list does not necessarily
      * hold a larger id.
      */
     public static int res2131951675 = 2131951675;

     public static int res2131951777 = 2131951777;

     public static int res2131951859 = 2131951859;

     public static int res2131951940 = 2131951940;

     public static int res2131952046 = 2131952046;

     public static int res2131952123 = 2131952123;

     public static int res2131952300 = 2131952300;

     public static int res2131952511 = 2131952511;

     public static int res2131952612 = 2131952612;

     public static int res2131952719 = 2131952719;

     public static int res2131952841 = 2131952841;

     public static int res2131952969 = 2131952969;

     public static int res2131953048 = 2131953048;

     public static int res2131953109 = 2131953109;

     /**
      * Fourteen fields, 2131951676 to 2131953110. Its seventh value, 2131952379, is 79 above the
      * 2131952300 at the same place in the previous run.
      */
     public static int res2131951676 = 2131951676;

     public static int res2131951779 = 2131951779;

     public static int res2131951861 = 2131951861;

     public static int res2131951941 = 2131951941;

     public static int res2131952050 = 2131952050;

     public static int res2131952124 = 2131952124;

     public static int res2131952379 = 2131952379;

     public static int res2131952514 = 2131952514;

     public static int res2131952613 = 2131952613;

     public static int res2131952723 = 2131952723;

     public static int res2131952845 = 2131952845;

     public static int res2131952970 = 2131952970;

     public static int res2131953049 = 2131953049;

     public static int res2131953110 = 2131953110;

     /**
      * Run from 2131951677 to 2131953111. The class has no methods, so nothing checks that an int
      * passed around the program is one of these values; a number copied out of a field is an
      * ordinary int.
      */
     public static int res2131951677 = 2131951677;

     public static int res2131951780 = 2131951780;

     public static int res2131951862 = 2131951862;

     public static int res2131951942 = 2131951942;

     public static int res2131952051 = 2131952051;

     public static int res2131952126 = 2131952126;

     public static int res2131952380 = 2131952380;

     public static int res2131952515 = 2131952515;

     public static int res2131952614 = 2131952614;

     public static int res2131952730 = 2131952730;

     public static int res2131952847 = 2131952847;

     public static int res2131952971 = 2131952971;

     public static int res2131953050 = 2131953050;

     public static int res2131953111 = 2131953111;

     /**
      * Run from 2131951679 to 2131953112. It starts two above the previous run's 2131951677, so
      * 2131951678 has no field at the head of either run.
      */
     public static int res2131951679 = 2131951679;

     public static int res2131951783 = 2131951783;

     public static int res2131951864 = 2131951864;

     public static int res2131951943 = 2131951943;

     public static int res2131952053 = 2131952053;

     public static int res2131952129 = 2131952129;

     public static int res2131952381 = 2131952381;

     public static int res2131952516 = 2131952516;

     public static int res2131952615 = 2131952615;

     public static int res2131952731 = 2131952731;

     public static int res2131952849 = 2131952849;

     public static int res2131952972 = 2131952972;

     public static int res2131953051 = 2131953051;

     public static int res2131953112 = 2131953112;

     /**
      * Run from 2131951680 to 2131953113. Its eighth value, 2131952533, is 17 above the 2131952516
      * at the same place in the previous run.
      */
     public static int res2131951680 = 2131951680;

     public static int res2131951784 = 2131951784;

     public static int res2131951866 = 2131951866;

     public static int res2131951944 = 2131951944;

     public static int res2131952054 = 2131952054;

     public static int res2131952131 = 2131952131;

     public static int res2131952383 = 2131952383;

     public static int res2131952533 = 2131952533;

     public static int res2131952616 = 2131952616;

     public static int res2131952732 = 2131952732;

     public static int res2131952850 = 2131952850;

     public static int res2131952973 = 2131952973;

     public static int res2131953052 = 2131953052;

     public static int res2131953113 = 2131953113;

     /**
      * Run from 2131951682 to 2131953114. Its third value, 2131951872, is six above the previous
      * run's 2131951866, while the runs above mostly moved that place by one or two.
      */
     public static int res2131951682 = 2131951682;

     public static int res2131951785 = 2131951785;

     public static int res2131951872 = 2131951872;

     public static int res2131951945 = 2131951945;

     public static int res2131952055 = 2131952055;

     public static int res2131952132 = 2131952132;

     public static int res2131952386 = 2131952386;

     public static int res2131952534 = 2131952534;

     public static int res2131952617 = 2131952617;

     public static int res2131952733 = 2131952733;

     public static int res2131952851 = 2131952851;

     public static int res2131952974 = 2131952974;

     public static int res2131953053 = 2131953053;

     public static int res2131953114 = 2131953114;

     /**
      * Run from 2131951683 to 2131953115. The next run opens at 2131951689, so 2131951684 to
      * 2131951688, five numbers, have no field between these two starts.
      */
     public static int res2131951683 = 2131951683;

     public static int res2131951788 = 2131951788;

     public static int res2131951873 = 2131951873;

     public static int res2131951952 = 2131951952;

     public static int res2131952056 = 2131952056;

     public static int res2131952141 = 2131952141;

     public static int res2131952392 = 2131952392;

     public static int res2131952535 = 2131952535;

     public static int res2131952619 = 2131952619;

     public static int res2131952744 = 2131952744;

     public static int res2131952852 = 2131952852;

     public static int res2131952975 = 2131952975;

     public static int res2131953054 = 2131953054;

     public static int res2131953115 = 2131953115;

     /**
      * Run from 2131951689 to 2131953116. Its sixth value, 2131952152, is 11 above the 2131952141
      * at that place in the run before.
      */
     public static int res2131951689 = 2131951689;

     public static int res2131951789 = 2131951789;

     public static int res2131951874 = 2131951874;

     public static int res2131951954 = 2131951954;

     public static int res2131952057 = 2131952057;

     public static int res2131952152 = 2131952152;

     public static int res2131952394 = 2131952394;

     public static int res2131952536 = 2131952536;

     public static int res2131952620 = 2131952620;

     public static int res2131952745 = 2131952745;

     public static int res2131952854 = 2131952854;

     public static int res2131952976 = 2131952976;

     public static int res2131953056 = 2131953056;

     public static int res2131953116 = 2131953116;

     /**
      * Run from 2131951692 to 2131953117. Its sixth value, 2131952159, is seven above the previous
      * run's 2131952152.
      */
     public static int res2131951692 = 2131951692;

     public static int res2131951790 = 2131951790;

     public static int res2131951875 = 2131951875;

     public static int res2131951955 = 2131951955;

     public static int res2131952058 = 2131952058;

     public static int res2131952159 = 2131952159;

     public static int res2131952395 = 2131952395;

     public static int res2131952538 = 2131952538;

     public static int res2131952623 = 2131952623;

     public static int res2131952747 = 2131952747;

     public static int res2131952855 = 2131952855;

     public static int res2131952977 = 2131952977;

     public static int res2131953057 = 2131953057;

     public static int res2131953117 = 2131953117;

     /**
      * Last fourteen-field run, 2131951693 to 2131953118. The field after it, res2131951619, is 74
      * below this run's start, so ids further down the list can be smaller than ids above them.
      */
     public static int res2131951693 = 2131951693;

     public static int res2131951791 = 2131951791;

     public static int res2131951877 = 2131951877;

     public static int res2131951956 = 2131951956;

     public static int res2131952059 = 2131952059;

     public static int res2131952162 = 2131952162;

     public static int res2131952396 = 2131952396;

     public static int res2131952543 = 2131952543;

     public static int res2131952624 = 2131952624;

     public static int res2131952750 = 2131952750;

     public static int res2131952856 = 2131952856;

     public static int res2131952979 = 2131952979;

     public static int res2131953058 = 2131953058;

     public static int res2131953118 = 2131953118;

     /**
      * Fifteen-field runs resume here, from 2131951619 to 2131953119. Where a new field goes in
      * this list has no effect on its value; only the resN = N pattern ties a field to its number.
      */
     public static int res2131951619 = 2131951619;

     public static int res2131951694 = 2131951694;

     public static int res2131951792 = 2131951792;

     public static int res2131951878 = 2131951878;

     public static int res2131951957 = 2131951957;

     public static int res2131952061 = 2131952061;

     public static int res2131952163 = 2131952163;

     public static int res2131952397 = 2131952397;

     public static int res2131952544 = 2131952544;

     public static int res2131952626 = 2131952626;

     public static int res2131952751 = 2131952751;

     public static int res2131952858 = 2131952858;

     public static int res2131952980 = 2131952980;

     public static int res2131953059 = 2131953059;

     public static int res2131953119 = 2131953119;

     /**
      * Run from 2131951621 to 2131953120. It begins two above 2131951619, so 2131951620 has no
      * field at the head of these runs.
      */
     public static int res2131951621 = 2131951621;

     public static int res2131951695 = 2131951695;

     public static int res2131951793 = 2131951793;

     public static int res2131951880 = 2131951880;

     public static int res2131951958 = 2131951958;

     public static int res2131952062 = 2131952062;

     public static int res2131952167 = 2131952167;

     public static int res2131952398 = 2131952398;

     public static int res2131952545 = 2131952545;

     public static int res2131952627 = 2131952627;

     public static int res2131952752 = 2131952752;

     public static int res2131952859 = 2131952859;

     public static int res2131952981 = 2131952981;

     public static int res2131953062 = 2131953062;

     public static int res2131953120 = 2131953120;

     /**
      * Run from 2131951622 to 2131953121. Its third value, 2131951798, is five above the previous
      * run's 2131951793.
      */
     public static int res2131951622 = 2131951622;

     public static int res2131951697 = 2131951697;

     public static int res2131951798 = 2131951798;

     public static int res2131951881 = 2131951881;

     public static int res2131951961 = 2131951961;

     public static int res2131952068 = 2131952068;

     public static int res2131952168 = 2131952168;

     public static int res2131952399 = 2131952399;

     public static int res2131952546 = 2131952546;

     public static int res2131952628 = 2131952628;

     public static int res2131952753 = 2131952753;

     public static int res2131952860 = 2131952860;

     public static int res2131952982 = 2131952982;

     public static int res2131953063 = 2131953063;

     public static int res2131953121 = 2131953121;

     /**
      * Run from 2131951623 to 2131953122. Its thirteenth value, 2131953001, is 19 above the
      * 2131952982 at the same place in the run before.
      */
     public static int res2131951623 = 2131951623;

     public static int res2131951698 = 2131951698;

     public static int res2131951806 = 2131951806;

     public static int res2131951888 = 2131951888;

     public static int res2131951963 = 2131951963;

     public static int res2131952069 = 2131952069;

     public static int res2131952169 = 2131952169;

     public static int res2131952402 = 2131952402;

     public static int res2131952547 = 2131952547;

     public static int res2131952629 = 2131952629;

     public static int res2131952754 = 2131952754;

     public static int res2131952861 = 2131952861;

     public static int res2131953001 = 2131953001;

     public static int res2131953064 = 2131953064;

     public static int res2131953122 = 2131953122;

     /**
      * Run from 2131951628 to 2131953123. It starts five above the previous run's 2131951623, so
      * 2131951624 to 2131951627 have no field at the head of these runs.
      */
     public static int res2131951628 = 2131951628;

     public static int res2131951699 = 2131951699;

     public static int res2131951807 = 2131951807;

     public static int res2131951891 = 2131951891;

     public static int res2131951964 = 2131951964;

     public static int res2131952070 = 2131952070;

     public static int res2131952172 = 2131952172;

     public static int res2131952403 = 2131952403;

     public static int res2131952548 = 2131952548;

     public static int res2131952630 = 2131952630;

     public static int res2131952755 = 2131952755;

     public static int res2131952866 = 2131952866;

     public static int res2131953002 = 2131953002;

     public static int res2131953065 = 2131953065;

     public static int res2131953123 = 2131953123;

     /**
      * Run from 2131951630 to 2131953124. Its third value, 2131951810, is three above the previous
      * run's 2131951807.
      */
     public static int res2131951630 = 2131951630;

     public static int res2131951700 = 2131951700;

     public static int res2131951810 = 2131951810;

     public static int res2131951892 = 2131951892;

     public static int res2131951965 = 2131951965;

     public static int res2131952072 = 2131952072;

     public static int res2131952174 = 2131952174;

     public static int res2131952404 = 2131952404;

     public static int res2131952549 = 2131952549;

     public static int res2131952631 = 2131952631;

     public static int res2131952756 = 2131952756;

     public static int res2131952869 = 2131952869;

     public static int res2131953003 = 2131953003;

     public static int res2131953066 = 2131953066;

     public static int res2131953124 = 2131953124;

     /**
      * Run from 2131951631 to 2131953125. Its eighth value, 2131952446, is 42 above the 2131952404
      * at that place in the run before.
      */
     public static int res2131951631 = 2131951631;

     public static int res2131951701 = 2131951701;

     public static int res2131951811 = 2131951811;

     public static int res2131951893 = 2131951893;

     public static int res2131951966 = 2131951966;

     public static int res2131952075 = 2131952075;

     public static int res2131952175 = 2131952175;

     public static int res2131952446 = 2131952446;

     public static int res2131952550 = 2131952550;

     public static int res2131952632 = 2131952632;

     public static int res2131952762 = 2131952762;

     public static int res2131952874 = 2131952874;

     public static int res2131953004 = 2131953004;

     public static int res2131953067 = 2131953067;

     public static int res2131953125 = 2131953125;

     /**
      * Run from 2131951632 to 2131953127. Its last value passes over 2131953126, one above the
      * previous run's closing 2131953125.
      */
     public static int res2131951632 = 2131951632;

     public static int res2131951703 = 2131951703;

     public static int res2131951812 = 2131951812;

     public static int res2131951894 = 2131951894;

     public static int res2131951967 = 2131951967;

     public static int res2131952076 = 2131952076;

     public static int res2131952176 = 2131952176;

     public static int res2131952450 = 2131952450;

     public static int res2131952551 = 2131952551;

     public static int res2131952637 = 2131952637;

     public static int res2131952766 = 2131952766;

     public static int res2131952875 = 2131952875;

     public static int res2131953005 = 2131953005;

     public static int res2131953068 = 2131953068;

     public static int res2131953127 = 2131953127;

     /**
      * Run from 2131951633 to 2131953128. A caller that reads one of these fields copies its
      * current int. If the field is reassigned later, copies taken earlier keep the old number.
      */
     public static int res2131951633 = 2131951633;

     public static int res2131951704 = 2131951704;

     public static int res2131951813 = 2131951813;

     public static int res2131951895 = 2131951895;

     public static int res2131951968 = 2131951968;

     public static int res2131952078 = 2131952078;

     public static int res2131952177 = 2131952177;

     public static int res2131952451 = 2131952451;

     public static int res2131952552 = 2131952552;

     public static int res2131952638 = 2131952638;

     public static int res2131952767 = 2131952767;

     public static int res2131952876 = 2131952876;

     public static int res2131953006 = 2131953006;

     public static int res2131953069 = 2131953069;

     public static int res2131953128 = 2131953128;

     /**
      * Run from 2131951634 to 2131953130. Its tenth value, 2131952641, is three above the
      * 2131952638 at the same place in the previous run.
      */
     public static int res2131951634 = 2131951634;

     public static int res2131951705 = 2131951705;

     public static int res2131951814 = 2131951814;

     public static int res2131951896 = 2131951896;

     public static int res2131951969 = 2131951969;

     public static int res2131952079 = 2131952079;

     public static int res2131952178 = 2131952178;

     public static int res2131952452 = 2131952452;

     public static int res2131952553 = 2131952553;

     public static int res2131952641 = 2131952641;

     public static int res2131952768 = 2131952768;

     public static int res2131952877 = 2131952877;

     public static int res2131953007 = 2131953007;

     public static int res2131953071 = 2131953071;

     public static int res2131953130 = 2131953130;

     /**
      * Run from 2131951635 to 2131953133. Its second value, 2131951711, is six above the previous
      * run's 2131951705.
      */
     public static int res2131951635 = 2131951635;

     public static int res2131951711 = 2131951711;

     public static int res2131951817 = 2131951817;

     public static int res2131951897 = 2131951897;

     public static int res2131951970 = 2131951970;

     public static int res2131952080 = 2131952080;

     public static int res2131952179 = 2131952179;

     public static int res2131952453 = 2131952453;

     public static int res2131952554 = 2131952554;

     public static int res2131952642 = 2131952642;

     public static int res2131952769 = 2131952769;

     public static int res2131952880 = 2131952880;

     public static int res2131953008 = 2131953008;

     public static int res2131953072 = 2131953072;

     public static int res2131953133 = 2131953133;

     /**
      * Run from 2131951636 to 2131953135. Its eleventh value, 2131952775, is six above the
      * 2131952769 at that place in the run before.
      */
     public static int res2131951636 = 2131951636;

     public static int res2131951716 = 2131951716;

     public static int res2131951819 = 2131951819;

     public static int res2131951898 = 2131951898;

     public static int res2131951971 = 2131951971;

     public static int res2131952081 = 2131952081;

     public static int res2131952180 = 2131952180;

     public static int res2131952454 = 2131952454;

     public static int res2131952555 = 2131952555;

     public static int res2131952643 = 2131952643;

     public static int res2131952775 = 2131952775;

     public static int res2131952881 = 2131952881;

     public static int res2131953009 = 2131953009;

     public static int res2131953073 = 2131953073;

     public static int res2131953135 = 2131953135;

     /**
      * Run from 2131951637 to 2131953136. Its second value, 2131951744, is 28 above the 2131951716
      * at the same place in the previous run.
      */
     public static int res2131951637 = 2131951637;

     public static int res2131951744 = 2131951744;

     public static int res2131951820 = 2131951820;

     public static int res2131951899 = 2131951899;

     public static int res2131951972 = 2131951972;

     public static int res2131952083 = 2131952083;

     public static int res2131952181 = 2131952181;

     public static int res2131952458 = 2131952458;

     public static int res2131952556 = 2131952556;

     public static int res2131952644 = 2131952644;

     public static int res2131952776 = 2131952776;

     public static int res2131952882 = 2131952882;

     public static int res2131953010 = 2131953010;

     public static int res2131953075 = 2131953075;

     public static int res2131953136 = 2131953136;

     /**
      * Run from 2131951638 to 2131953138. Its ninth value, 2131952557, is just one above the
      * previous run's 2131952556, while its last skips 2131953137.
      */
     public static int res2131951638 = 2131951638;

     public static int res2131951745 = 2131951745;

     public static int res2131951821 = 2131951821;

     public static int res2131951900 = 2131951900;

     public static int res2131951973 = 2131951973;

     public static int res2131952084 = 2131952084;

     public static int res2131952182 = 2131952182;

     public static int res2131952459 = 2131952459;

     public static int res2131952557 = 2131952557;

     public static int res2131952645 = 2131952645;

     public static int res2131952777 = 2131952777;

     public static int res2131952883 = 2131952883;

     public static int res2131953011 = 2131953011;

     public static int res2131953076 = 2131953076;

     public static int res2131953138 = 2131953138;

     /**
      * Run from 2131951640 to 2131953139. It starts two above 2131951638, so 2131951639 has no
      * field at the head of these runs.
      */
     public static int res2131951640 = 2131951640;

     public static int res2131951746 = 2131951746;

     public static int res2131951822 = 2131951822;

     public static int res2131951901 = 2131951901;

     public static int res2131951974 = 2131951974;

     public static int res2131952085 = 2131952085;

     public static int res2131952184 = 2131952184;

     public static int res2131952461 = 2131952461;

     public static int res2131952558 = 2131952558;

     public static int res2131952646 = 2131952646;

     public static int res2131952779 = 2131952779;

     public static int res2131952885 = 2131952885;

     public static int res2131953012 = 2131953012;

     public static int res2131953078 = 2131953078;

     public static int res2131953139 = 2131953139;

     /**
      * Run from 2131951641 to 2131953141. Its twelfth value, 2131952892, is seven above the
      * 2131952885 at that place in the run before.
      */
     public static int res2131951641 = 2131951641;

     public static int res2131951747 = 2131951747;

     public static int res2131951823 = 2131951823;

     public static int res2131951902 = 2131951902;

     public static int res2131951975 = 2131951975;

     public static int res2131952086 = 2131952086;

     public static int res2131952186 = 2131952186;

     public static int res2131952462 = 2131952462;

     public static int res2131952559 = 2131952559;

     public static int res2131952648 = 2131952648;

     public static int res2131952780 = 2131952780;

     public static int res2131952892 = 2131952892;

     public static int res2131953013 = 2131953013;

     public static int res2131953079 = 2131953079;

     public static int res2131953141 = 2131953141;

     /**
      * Run from 2131951642 to 2131953143. Its eleventh value, 2131952785, is five above the
      * previous run's 2131952780.
      */
     public static int res2131951642 = 2131951642;

     public static int res2131951748 = 2131951748;

     public static int res2131951824 = 2131951824;

     public static int res2131951903 = 2131951903;

     public static int res2131951976 = 2131951976;

     public static int res2131952087 = 2131952087;

     public static int res2131952187 = 2131952187;

     public static int res2131952463 = 2131952463;

     public static int res2131952560 = 2131952560;

     public static int res2131952649 = 2131952649;

     public static int res2131952785 = 2131952785;

     public static int res2131952893 = 2131952893;

     public static int res2131953014 = 2131953014;

     public static int res2131953080 = 2131953080;

     public static int res2131953143 = 2131953143;

     /**
      * Run from 2131951644 to 2131953144. It starts two above 2131951642, leaving 2131951643
      * without a field at the head of these runs.
      */
     public static int res2131951644 = 2131951644;

     public static int res2131951749 = 2131951749;

     public static int res2131951825 = 2131951825;

     public static int res2131951904 = 2131951904;

     public static int res2131951977 = 2131951977;

     public static int res2131952088 = 2131952088;

     public static int res2131952188 = 2131952188;

     public static int res2131952464 = 2131952464;

     public static int res2131952561 = 2131952561;

     public static int res2131952650 = 2131952650;

     public static int res2131952789 = 2131952789;

     public static int res2131952895 = 2131952895;

     public static int res2131953015 = 2131953015;

     public static int res2131953081 = 2131953081;

     public static int res2131953144 = 2131953144;

     /**
      * Run from 2131951645 to 2131953145. Its ninth value, 2131952567, is six above the 2131952561
      * at the same place in the run before.
      */
     public static int res2131951645 = 2131951645;

     public static int res2131951750 = 2131951750;

     public static int res2131951827 = 2131951827;

     public static int res2131951905 = 2131951905;

     public static int res2131951978 = 2131951978;

     public static int res2131952090 = 2131952090;

     public static int res2131952189 = 2131952189;

     public static int res2131952465 = 2131952465;

     public static int res2131952567 = 2131952567;

     public static int res2131952651 = 2131952651;

     public static int res2131952790 = 2131952790;

     public static int res2131952896 = 2131952896;

     public static int res2131953016 = 2131953016;

     public static int res2131953082 = 2131953082;

     public static int res2131953145 = 2131953145;

     /**
      * Run from 2131951646 to 2131953146. Its tenth value, 2131952658, is seven above the previous
      * run's 2131952651.
      */
     public static int res2131951646 = 2131951646;

     public static int res2131951751 = 2131951751;

     public static int res2131951828 = 2131951828;

     public static int res2131951906 = 2131951906;

     public static int res2131951979 = 2131951979;

     public static int res2131952091 = 2131952091;

     public static int res2131952190 = 2131952190;

     public static int res2131952466 = 2131952466;

     public static int res2131952568 = 2131952568;

     public static int res2131952658 = 2131952658;

     public static int res2131952791 = 2131952791;

     public static int res2131952898 = 2131952898;

     public static int res2131953017 = 2131953017;

     public static int res2131953083 = 2131953083;

     public static int res2131953146 = 2131953146;

     /**
      * Run from 2131951647 to 2131953147. Its seventh value, 2131952195, is five above the
      * 2131952190 at that place in the run before.
      */
     public static int res2131951647 = 2131951647;

     public static int res2131951752 = 2131951752;

     public static int res2131951829 = 2131951829;

     public static int res2131951907 = 2131951907;

     public static int res2131951980 = 2131951980;

     public static int res2131952093 = 2131952093;

     public static int res2131952195 = 2131952195;

     public static int res2131952467 = 2131952467;

     public static int res2131952569 = 2131952569;

     public static int res2131952664 = 2131952664;

     public static int res2131952793 = 2131952793;

     public static int res2131952899 = 2131952899;

     public static int res2131953019 = 2131953019;

     public static int res2131953084 = 2131953084;

     public static int res2131953147 = 2131953147;

     /**
      * Run from 2131951648 to 2131953148. Its last value is one above the previous run's
      * 2131953147, so the closing values of these runs rise almost one at a time.
      */
     public static int res2131951648 = 2131951648;

     public static int res2131951753 = 2131951753;

     public static int res2131951830 = 2131951830;

     public static int res2131951908 = 2131951908;

     public static int res2131951981 = 2131951981;

     public static int res2131952096 = 2131952096;

     public static int res2131952200 = 2131952200;

     public static int res2131952468 = 2131952468;

     public static int res2131952572 = 2131952572;

     public static int res2131952665 = 2131952665;

     public static int res2131952794 = 2131952794;

     public static int res2131952900 = 2131952900;

     public static int res2131953020 = 2131953020;

     public static int res2131953085 = 2131953085;

     public static int res2131953148 = 2131953148;

     /**
      * Run from 2131951651 to 2131953149. It starts three above 2131951648, so 2131951649 and
      * 2131951650 have no field at the head of these runs.
      */
     public static int res2131951651 = 2131951651;

     public static int res2131951754 = 2131951754;

     public static int res2131951832 = 2131951832;

     public static int res2131951909 = 2131951909;

     public static int res2131951982 = 2131951982;

     public static int res2131952098 = 2131952098;

     public static int res2131952201 = 2131952201;

     public static int res2131952469 = 2131952469;

     public static int res2131952575 = 2131952575;

     public static int res2131952668 = 2131952668;

     public static int res2131952795 = 2131952795;

     public static int res2131952901 = 2131952901;

     public static int res2131953022 = 2131953022;

     public static int res2131953086 = 2131953086;

     public static int res2131953149 = 2131953149;

     /**
      * Run from 2131951652 to 2131953150. Its seventh value, 2131952205, is four above the
      * previous run's 2131952201.
      */
     public static int res2131951652 = 2131951652;

     public static int res2131951755 = 2131951755;

     public static int res2131951833 = 2131951833;

     public static int res2131951910 = 2131951910;

     public static int res2131951983 = 2131951983;

     public static int res2131952101 = 2131952101;

     public static int res2131952205 = 2131952205;

     public static int res2131952471 = 2131952471;

     public static int res2131952576 = 2131952576;

     public static int res2131952670 = 2131952670;

     public static int res2131952796 = 2131952796;

     public static int res2131952903 = 2131952903;

     public static int res2131953023 = 2131953023;

     public static int res2131953087 = 2131953087;

     public static int res2131953150 = 2131953150;

     /**
      * Run from 2131951653 to 2131953151. Its seventh value, 2131952210, is five above the
      * 2131952205 at that place in the run before.
      */
     public static int res2131951653 = 2131951653;

     public static int res2131951756 = 2131951756;

     public static int res2131951834 = 2131951834;

     public static int res2131951911 = 2131951911;

     public static int res2131951984 = 2131951984;

     public static int res2131952103 = 2131952103;

     public static int res2131952210 = 2131952210;

     public static int res2131952472 = 2131952472;

     public static int res2131952579 = 2131952579;

     public static int res2131952671 = 2131952671;

     public static int res2131952797 = 2131952797;

     public static int res2131952904 = 2131952904;

     public static int res2131953024 = 2131953024;

     public static int res2131953088 = 2131953088;

     public static int res2131953151 = 2131953151;

     /**
      * Final numeric run, 2131951654 to 2131953152; its tenth value, 2131952682, is 11 above the
      * previous run's 2131952671. A new numeric field can go anywhere above, as long as its name
      * and value stay equal.
      */
     public static int res2131951654 = 2131951654;

     public static int res2131951757 = 2131951757;

     public static int res2131951835 = 2131951835;

     public static int res2131951912 = 2131951912;

     public static int res2131951985 = 2131951985;

     public static int res2131952104 = 2131952104;

     public static int res2131952211 = 2131952211;

     public static int res2131952475 = 2131952475;

     public static int res2131952580 = 2131952580;

     public static int res2131952682 = 2131952682;

     public static int res2131952802 = 2131952802;

     public static int res2131952913 = 2131952913;

     public static int res2131953026 = 2131953026;

     public static int res2131953089 = 2131953089;

     public static int res2131953152 = 2131953152;

     // Named ids (resource holder fields), read by name.
     public static int CAMERA_SCAN_ONBOARDING_NEXT_ACTION_1 = R.string.CAMERA_SCAN_ONBOARDING_NEXT_ACTION_1;
     /**
      * Each named field copies the R.string member of the same name, so renaming or removing that
      * member stops this class compiling until the field here is changed too. These fields run in
      * character-code order: capitals come before lower case, and '_' comes after capitals but
      * before lower-case letters. That is why CAMERA_SCAN_ONBOARDING_NEXT_ACTION_1 precedes this
      * field, and ACTION_2 follows it.
      */
     public static int CAMERA_SCAN_ONBOARDING_NEXT_ACTION_1_POSSIBLE_PROBLEM = R.string.CAMERA_SCAN_ONBOARDING_NEXT_ACTION_1_POSSIBLE_PROBLEM;
     public static int CAMERA_SCAN_ONBOARDING_NEXT_ACTION_2 = R.string.CAMERA_SCAN_ONBOARDING_NEXT_ACTION_2;
     /**
      * InfoMessage keeps its capital letter because each field name here is identical to the
      * member it reads, capitals included. Under character-code order it sorts between the CAMERA_
      * and StreamType names.
      */
     public static int InfoMessage = R.string.InfoMessage;
     /**
      * StreamTypeMain and StreamTypeSub are two separate fields. Nothing here links either one to
      * a stream, so code choosing between them needs its own mapping.
      */
     public static int StreamTypeMain = R.string.StreamTypeMain;
     public static int StreamTypeSub = R.string.StreamTypeSub;
     /**
      * The upper-case UI_ names follow the same copy-by-name rule. A misspelling on either side
      * shows up as a compile error, not as a wrong id at run time.
      */
     public static int UI_EVENT_DOORBELL_MISSED_CALL = R.string.UI_EVENT_DOORBELL_MISSED_CALL;
     public static int UI_EVENT_TITLE_DOORBELL_CALL = R.string.UI_EVENT_TITLE_DOORBELL_CALL;
     public static int UI_NOTIF_CHANNEL_ID_VIDEO_EVENT = R.string.UI_NOTIF_CHANNEL_ID_VIDEO_EVENT;
     /**
      * Eight account_deletion_ ids follow, one per title or button. Each reads its own member, so
      * using one never selects another, even where two might show the same words.
      */
     public static int account_deletion_back_to_home_button = R.string.account_deletion_back_to_home_button;
     public static int account_deletion_cancel_button = R.string.account_deletion_cancel_button;
     public static int account_deletion_cancelable_failure_title = R.string.account_deletion_cancelable_failure_title;
     public static int account_deletion_cancelable_in_progress_title = R.string.account_deletion_cancelable_in_progress_title;
     public static int account_deletion_error_title = R.string.account_deletion_error_title;
     public static int account_deletion_non_cancelable_title = R.string.account_deletion_non_cancelable_title;
     public static int account_deletion_retry_button = R.string.account_deletion_retry_button;
     public static int account_deletion_success_title = R.string.account_deletion_success_title;
     /**
      * Seven action ids, including On and Off pairs for notifications and power. Each half of a
      * pair is its own field, so a toggle has to pick one field or the other by state; one cannot
      * be worked out from the other.
      */
     public static int actionCameraEvents = R.string.actionCameraEvents;
     public static int actionCameraSettings = R.string.actionCameraSettings;
     public static int actionCameraTariff = R.string.actionCameraTariff;
     public static int actionNotificationsOff = R.string.actionNotificationsOff;
     public static int actionNotificationsOn = R.string.actionNotificationsOn;
     public static int actionPowerOff = R.string.actionPowerOff;
     public static int actionPowerOn = R.string.actionPowerOn;
     public static int addCameraButtonTitle = R.string.addCameraButtonTitle;
     public static int add_network_title = R.string.add_network_title;
     public static int add_username = R.string.add_username;
     /**
      * Five alert_dialog_ ids: four name a bulk camera action case and one an empty body. Code
      * showing one of these dialogs chooses a distinct field for each case.
      */
     public static int alert_dialog_body_bulk_camera_action_multiple_servers_selected = R.string.alert_dialog_body_bulk_camera_action_multiple_servers_selected;
     public static int alert_dialog_body_bulk_camera_action_no_servers_selected = R.string.alert_dialog_body_bulk_camera_action_no_servers_selected;
     public static int alert_dialog_body_bulk_camera_action_turn_off_notification_channels = R.string.alert_dialog_body_bulk_camera_action_turn_off_notification_channels;
     public static int alert_dialog_body_bulk_camera_action_turn_on_notification_channels = R.string.alert_dialog_body_bulk_camera_action_turn_on_notification_channels;
     public static int alert_dialog_empty_body_bulk_camera_action = R.string.alert_dialog_empty_body_bulk_camera_action;
     /**
      * alertsMutedUntil and alerts_muted_until read two different R.string members. Changing the
      * text behind one leaves the other unchanged, so callers must use the field that matches the
      * member they mean.
      */
     public static int alertsMutedUntil = R.string.alertsMutedUntil;
     public static int alerts_muted_until = R.string.alerts_muted_until;
     /**
      * The four allVendors fields sort Button, Header, Hint, Title by character code. Each is read
      * on its own; nothing groups them.
      */
     public static int allVendorsButtonText = R.string.allVendorsButtonText;
     public static int allVendorsHeader = R.string.allVendorsHeader;
     public static int allVendorsHint = R.string.allVendorsHint;
     public static int allVendorsTitle = R.string.allVendorsTitle;
     public static int app_name = R.string.app_name;
     /**
      * Three archive ids are followed by five archive_mode_ ids, one per mode name. A mode-to-text
      * mapping has to list each field by hand, since the names share no number.
      */
     public static int archiveLoadError = R.string.archiveLoadError;
     public static int archiveModeShort = R.string.archiveModeShort;
     public static int archiveTitle = R.string.archiveTitle;
     public static int archive_mode_continuous = R.string.archive_mode_continuous;
     public static int archive_mode_detection = R.string.archive_mode_detection;
     public static int archive_mode_off = R.string.archive_mode_off;
     public static int archive_mode_on_schedule = R.string.archive_mode_on_schedule;
     public static int archive_mode_sync_local = R.string.archive_mode_sync_local;
     public static int bitrateTitle = R.string.bitrateTitle;
     public static int bitrateValue = R.string.bitrateValue;
     /**
      * bootstrapFailedMessage sits before bootstrap_in_progress because 'F' sorts before '_'. Both
      * are separate from error_bootstrap_message further down.
      */
     public static int bootstrapFailedMessage = R.string.bootstrapFailedMessage;
     public static int bootstrap_in_progress = R.string.bootstrap_in_progress;
     /**
      * bt_retry is one of several retry-style ids here. The others are global_try_again,
      * label_button_retry, network_wizard_failure_retry_button, retryButton, retry_button and
      * wizard_wifi_try_again, and each reads its own member.
      */
     public static int bt_retry = R.string.bt_retry;
     /**
      * calendarLoadError sorts before calendarLoading because 'E' precedes 'i'; the two are
      * unrelated ids despite the shared prefix.
      */
     public static int calendarLoadError = R.string.calendarLoadError;
     public static int calendarLoading = R.string.calendarLoading;
     /**
      * Three pairs of cameraAccess ids, each pairing a Description with a Title, for the Denied,
      * Granted and Request cases.
      */
     public static int cameraAccessDeniedDescription = R.string.cameraAccessDeniedDescription;
     public static int cameraAccessDeniedTitle = R.string.cameraAccessDeniedTitle;
     public static int cameraAccessGrantedDescription = R.string.cameraAccessGrantedDescription;
     public static int cameraAccessGrantedTitle = R.string.cameraAccessGrantedTitle;
     public static int cameraAccessRequestDescription = R.string.cameraAccessRequestDescription;
     public static int cameraAccessRequestTitle = R.string.cameraAccessRequestTitle;
     public static int cameraLabel = R.string.cameraLabel;
     public static int cameraNotConnected = R.string.cameraNotConnected;
     /**
      * Three cameraNotFound ids; cameraNotFoundHyphenMessage and cameraNotFoundMessage are
      * separate members, so choosing one has no effect on the other.
      */
     public static int cameraNotFoundHyphenMessage = R.string.cameraNotFoundHyphenMessage;
     public static int cameraNotFoundMessage = R.string.cameraNotFoundMessage;
     public static int cameraNotFoundTitle = R.string.cameraNotFoundTitle;
     public static int cameraNotPaid = R.string.cameraNotPaid;
     /**
      * The four cameraNotReconnected ids mirror the four cameraReconnecting ids below, one each
      * for Action, Description, Message and Title. Each pair reads different members.
      */
     public static int cameraNotReconnectedAction = R.string.cameraNotReconnectedAction;
     public static int cameraNotReconnectedDescription = R.string.cameraNotReconnectedDescription;
     public static int cameraNotReconnectedMessage = R.string.cameraNotReconnectedMessage;
     public static int cameraNotReconnectedTitle = R.string.cameraNotReconnectedTitle;
     /**
      * Five cameraOffline ids. cameraOfflineUntil here and camera_offline_until further down are
      * different members, as are cameraOfflineMessage and offline.
      */
     public static int cameraOfflineAuto = R.string.cameraOfflineAuto;
     public static int cameraOfflineFormat = R.string.cameraOfflineFormat;
     public static int cameraOfflineManual = R.string.cameraOfflineManual;
     public static int cameraOfflineMessage = R.string.cameraOfflineMessage;
     public static int cameraOfflineUntil = R.string.cameraOfflineUntil;
     /**
      * cameraReconnectingMessage is distinct from reconnectingMessage, which is read from a member
      * of its own much further down.
      */
     public static int cameraReconnectingAction = R.string.cameraReconnectingAction;
     public static int cameraReconnectingDescription = R.string.cameraReconnectingDescription;
     public static int cameraReconnectingMessage = R.string.cameraReconnectingMessage;
     public static int cameraReconnectingTitle = R.string.cameraReconnectingTitle;
     public static int cameraTimeClipDownloading = R.string.cameraTimeClipDownloading;
     public static int cameraTimeClipStorageError = R.string.cameraTimeClipStorageError;
     public static int cameraUnavailableMessage = R.string.cameraUnavailableMessage;
     public static int camera_creation_notification_content_rename_error = R.string.camera_creation_notification_content_rename_error;
     /**
      * camera_offline_until sorts after cameraUnavailableMessage because '_' comes after every
      * capital letter. It does not alias cameraOfflineUntil.
      */
     public static int camera_offline_until = R.string.camera_offline_until;
     public static int camera_settings_group_title = R.string.camera_settings_group_title;
     public static int camera_settings_title = R.string.camera_settings_title;
     public static int camerasEmptyStateDescription = R.string.camerasEmptyStateDescription;
     public static int camerasEmptyStateTitle = R.string.camerasEmptyStateTitle;
     /**
      * cancel, cancelSaving and cancel_button sit together. confirmDialogCancel,
      * tariffPromptCancel and tv_cancel appear elsewhere, and each of the six reads its own
      * member.
      */
     public static int cancel = R.string.cancel;
     public static int cancelSaving = R.string.cancelSaving;
     public static int cancel_button = R.string.cancel_button;
     public static int cancelledMessage = R.string.cancelledMessage;
     public static int caption_failed_to_load_cloud = R.string.caption_failed_to_load_cloud;
     public static int categoryCamerasTitle = R.string.categoryCamerasTitle;
     public static int categorySharedCamerasTitle = R.string.categorySharedCamerasTitle;
     public static int checkWifiTitle = R.string.checkWifiTitle;
     /**
      * Eight chooseNetwork ids. Ordinal words such as First, Second, Third and Fourth are only
      * part of the names, so showing them in sequence means naming each field; there are also
      * button entries only for First and Second.
      */
     public static int chooseNetworkBodyText = R.string.chooseNetworkBodyText;
     public static int chooseNetworkDialogsFirstButtonText = R.string.chooseNetworkDialogsFirstButtonText;
     public static int chooseNetworkDialogsFirstText = R.string.chooseNetworkDialogsFirstText;
     public static int chooseNetworkDialogsFourthText = R.string.chooseNetworkDialogsFourthText;
     public static int chooseNetworkDialogsSecondButtonText = R.string.chooseNetworkDialogsSecondButtonText;
     public static int chooseNetworkDialogsSecondText = R.string.chooseNetworkDialogsSecondText;
     public static int chooseNetworkDialogsThirdText = R.string.chooseNetworkDialogsThirdText;
     public static int chooseNetworkTitle = R.string.chooseNetworkTitle;
     public static int cloudPromoDescription = R.string.cloudPromoDescription;
     public static int collapse = R.string.collapse;
     public static int common_error = R.string.common_error;
     /**
      * The three confirmDialog ids sort Cancel, Message, Ok; the Ok field is separate from the
      * plain ok further down.
      */
     public static int confirmDialogCancel = R.string.confirmDialogCancel;
     public static int confirmDialogMessage = R.string.confirmDialogMessage;
     public static int confirmDialogOk = R.string.confirmDialogOk;
     public static int connectingAttemptFormat = R.string.connectingAttemptFormat;
     public static int connectingMessage = R.string.connectingMessage;
     public static int connectionErrorMessage = R.string.connectionErrorMessage;
     public static int continuousCaption = R.string.continuousCaption;
     public static int continuousTitle = R.string.continuousTitle;
     public static int createClipNotEnoughSpace = R.string.createClipNotEnoughSpace;
     public static int createdClipNotify = R.string.createdClipNotify;
     public static int customAreaCaption = R.string.customAreaCaption;
     public static int customAreaHint = R.string.customAreaHint;
     public static int dayDateTime = R.string.dayDateTime;
     public static int defaultAreaCaption = R.string.defaultAreaCaption;
     public static int defaultAreaHint = R.string.defaultAreaHint;
     public static int defaultSaveError = R.string.defaultSaveError;
     public static int defaultTimeText = R.string.defaultTimeText;
     /**
      * delete_button, the two delete_camera_ ids and deleting_camera are separate fields.
      * deleting_camera sorts last because "deleti" follows "delete".
      */
     public static int delete_button = R.string.delete_button;
     public static int delete_camera_confirmation = R.string.delete_camera_confirmation;
     public static int delete_camera_error_title = R.string.delete_camera_error_title;
     public static int deleting_camera = R.string.deleting_camera;
     public static int detectionCaption = R.string.detectionCaption;
     public static int detectionTitle = R.string.detectionTitle;
     public static int disableFailedMessage = R.string.disableFailedMessage;
     public static int dismiss_button = R.string.dismiss_button;
     public static int durationPermanent = R.string.durationPermanent;
     /**
      * emptyLayoutButton, emptyLayoutMessage and emptyLayoutTitle differ by one letter from
      * emptyLayoutsDescription and emptyLayoutsTitle. emptyLayoutTitle and emptyLayoutsTitle read
      * different members and are not interchangeable.
      */
     public static int emptyLayoutButton = R.string.emptyLayoutButton;
     public static int emptyLayoutMessage = R.string.emptyLayoutMessage;
     public static int emptyLayoutTitle = R.string.emptyLayoutTitle;
     public static int emptyLayoutsDescription = R.string.emptyLayoutsDescription;
     public static int emptyLayoutsTitle = R.string.emptyLayoutsTitle;
     public static int enableButton = R.string.enableButton;
     public static int enableFailedMessage = R.string.enableFailedMessage;
     public static int enter_your_username = R.string.enter_your_username;
     /**
      * Twelve error_ ids follow in character-code order. common_error above and error_title here
      * are separate members.
      */
     public static int error_bootstrap_message = R.string.error_bootstrap_message;
     public static int error_empty_camera_name = R.string.error_empty_camera_name;
     public static int error_group_shared_camera_delete = R.string.error_group_shared_camera_delete;
     public static int error_led_update = R.string.error_led_update;
     public static int error_motion_detector = R.string.error_motion_detector;
     public static int error_online_mode_http = R.string.error_online_mode_http;
     public static int error_operation_restricted = R.string.error_operation_restricted;
     public static int error_rename_camera = R.string.error_rename_camera;
     public static int error_shared_folder_grant = R.string.error_shared_folder_grant;
     public static int error_sound_detector = R.string.error_sound_detector;
     public static int error_title = R.string.error_title;
     public static int error_user_request = R.string.error_user_request;
     /**
      * The three eventClips ids are followed by eventsTitle. eventsTitle sorts after them because
      * 's' follows 'C'.
      */
     public static int eventClipsAllCamerasMessage = R.string.eventClipsAllCamerasMessage;
     public static int eventClipsCameraMessage = R.string.eventClipsCameraMessage;
     public static int eventClipsDialogTitle = R.string.eventClipsDialogTitle;
     public static int eventsTitle = R.string.eventsTitle;
     public static int facesWhiteListTitle = R.string.facesWhiteListTitle;
     /**
      * Five feature description ids, one per feature name; nothing here lists them as a set, so
      * code must name each field it shows.
      */
     public static int featureAnalyticsDescription = R.string.featureAnalyticsDescription;
     public static int featureEventsDescription = R.string.featureEventsDescription;
     public static int featureLiveDescription = R.string.featureLiveDescription;
     public static int featureShareDescription = R.string.featureShareDescription;
     public static int featureStorageDescription = R.string.featureStorageDescription;
     public static int fileSizeFormat = R.string.fileSizeFormat;
     public static int filter_events = R.string.filter_events;
     /**
      * The firstSection, secondSection and thirdSection ids sit far apart because of the name
      * ordering; only the second has a Link entry. Code showing the sections in order has to name
      * each field.
      */
     public static int firstSectionText = R.string.firstSectionText;
     public static int firstSectionTitle = R.string.firstSectionTitle;
     public static int forgot_password = R.string.forgot_password;
     public static int frameRateTitle = R.string.frameRateTitle;
     /**
      * Each day of the week has three ids: a full name such as friday, an _abbr form such as
      * friday_abbr, and a weekday field such as weekdayFriday. They read three separate members,
      * so a day-to-id table needs one entry per set.
      */
     public static int friday = R.string.friday;
     public static int friday_abbr = R.string.friday_abbr;
     public static int global_try_again = R.string.global_try_again;
     public static int groupActionHideCamera = R.string.groupActionHideCamera;
     public static int groupActionShowAllCamera = R.string.groupActionShowAllCamera;
     public static int groupEmpty = R.string.groupEmpty;
     public static int groupInfoCount = R.string.groupInfoCount;
     public static int h264 = R.string.h264;
     public static int have_no_account = R.string.have_no_account;
     public static int id_continue = R.string.id_continue;
     public static int id_tv_2fa_title = R.string.id_tv_2fa_title;
     public static int infoDialogMessage = R.string.infoDialogMessage;
     public static int irLedSettingsTitle = R.string.irLedSettingsTitle;
     public static int justNow = R.string.justNow;
     public static int label_button_retry = R.string.label_button_retry;
     /**
      * This is the only named field here that reads R.layout rather than R.string. Code that
      * treats every named field as coming from R.string has to single this one out.
      */
     public static int layout_simple_message = R.layout.layout_simple_message;
     /**
      * lessThanMinuteAgo and justNow are separate members, as are loadingTitle and progressTitle
      * below, even where the names suggest overlap.
      */
     public static int lessThanMinuteAgo = R.string.lessThanMinuteAgo;
     public static int liveModeShort = R.string.liveModeShort;
     public static int liveTitleFormat = R.string.liveTitleFormat;
     public static int loading = R.string.loading;
     public static int loadingIrLedState = R.string.loadingIrLedState;
     public static int loadingTitle = R.string.loadingTitle;
     public static int login_via_password = R.string.login_via_password;
     public static int microphoneSettingsTitle = R.string.microphoneSettingsTitle;
     public static int monday = R.string.monday;
     public static int monday_abbr = R.string.monday_abbr;
     public static int moreCameras = R.string.moreCameras;
     public static int motionAreaTitle = R.string.motionAreaTitle;
     public static int motionSettingsTitle = R.string.motionSettingsTitle;
     public static int negativeButtonText = R.string.negativeButtonText;
     /**
      * Nine network_ ids, sorted so that the qr_ entries come first, then wifi_, then wizard_. The
      * two _title ids each pair with a _description id of the same prefix.
      */
     public static int network_qr_failure_cancelled_description = R.string.network_qr_failure_cancelled_description;
     public static int network_qr_failure_cancelled_title = R.string.network_qr_failure_cancelled_title;
     public static int network_wifi_failure_enable_gps_description = R.string.network_wifi_failure_enable_gps_description;
     public static int network_wifi_failure_enable_gps_title = R.string.network_wifi_failure_enable_gps_title;
     public static int network_wifi_failure_settings_enable_gps_button = R.string.network_wifi_failure_settings_enable_gps_button;
     public static int network_wifi_permission_required_description = R.string.network_wifi_permission_required_description;
     public static int network_wifi_permission_required_title = R.string.network_wifi_permission_required_title;
     public static int network_wizard_failure_retry_button = R.string.network_wizard_failure_retry_button;
     public static int network_wizard_settings_button = R.string.network_wizard_settings_button;
     /**
      * Four no ids and two noResults ids. noConnectionError reads a different member from
      * connectionErrorMessage and noNetworkMessage.
      */
     public static int noArchiveRecords = R.string.noArchiveRecords;
     public static int noConnectionError = R.string.noConnectionError;
     public static int noNetworkMessage = R.string.noNetworkMessage;
     public static int noResultsDescription = R.string.noResultsDescription;
     public static int noResultsTitle = R.string.noResultsTitle;
     public static int notification_error_message = R.string.notification_error_message;
     public static int notification_success_message = R.string.notification_success_message;
     /**
      * offCaption, offTitle, offline and ok sort by character code, so "offT" comes before "offl".
      * ok is separate from confirmDialogOk.
      */
     public static int offCaption = R.string.offCaption;
     public static int offTitle = R.string.offTitle;
     public static int offline = R.string.offline;
     public static int ok = R.string.ok;
     /**
      * The onSchedule trio shares a prefix with the archive_mode_on_schedule id further up, but
      * each field reads its own member.
      */
     public static int onScheduleCaption = R.string.onScheduleCaption;
     public static int onScheduleConfigurationLabel = R.string.onScheduleConfigurationLabel;
     public static int onScheduleTitle = R.string.onScheduleTitle;
     public static int openInstruction = R.string.openInstruction;
     public static int opening_motion_settings = R.string.opening_motion_settings;
     public static int opening_rotation_settings = R.string.opening_rotation_settings;
     /**
      * Fourteen osd ids. osdTimeFormat, osdTimeFormat12h and osdTimeFormat24h are three separate
      * members, so switching between the 12-hour and 24-hour forms means choosing a different
      * field.
      */
     public static int osdCameraName = R.string.osdCameraName;
     public static int osdCameraNameText = R.string.osdCameraNameText;
     public static int osdDate = R.string.osdDate;
     public static int osdDateFormat = R.string.osdDateFormat;
     public static int osdDayOfWeek = R.string.osdDayOfWeek;
     public static int osdFlashing = R.string.osdFlashing;
     public static int osdFlashingDescription = R.string.osdFlashingDescription;
     public static int osdPreviewTitle = R.string.osdPreviewTitle;
     public static int osdSettingsErrorMessage = R.string.osdSettingsErrorMessage;
     public static int osdSettingsErrorPositiveButtonText = R.string.osdSettingsErrorPositiveButtonText;
     public static int osdTimeFormat = R.string.osdTimeFormat;
     public static int osdTimeFormat12h = R.string.osdTimeFormat12h;
     public static int osdTimeFormat24h = R.string.osdTimeFormat24h;
     public static int osdTransparency = R.string.osdTransparency;
     public static int password = R.string.password;
     public static int password_invalid_character = R.string.password_invalid_character;
     /**
      * playbackErrorMessage and the four player ids are separate. playerMessageWithArchive sorts
      * before playerMessageWithoutArchive because 'A' precedes 'o'.
      */
     public static int playbackErrorMessage = R.string.playbackErrorMessage;
     public static int playerMessageWithArchive = R.string.playerMessageWithArchive;
     public static int playerMessageWithoutArchive = R.string.playerMessageWithoutArchive;
     public static int playerNotificationChannel = R.string.playerNotificationChannel;
     public static int playerNotificationText = R.string.playerNotificationText;
     /**
      * Three powerOffNotSupported ids; the Embedded and Title variants are separate members from
      * the plain one.
      */
     public static int powerOffNotSupported = R.string.powerOffNotSupported;
     public static int powerOffNotSupportedEmbedded = R.string.powerOffNotSupportedEmbedded;
     public static int powerOffNotSupportedTitle = R.string.powerOffNotSupportedTitle;
     public static int progressMessage = R.string.progressMessage;
     public static int progressTitle = R.string.progressTitle;
     public static int progress_hide_button = R.string.progress_hide_button;
     public static int protection_type = R.string.protection_type;
     public static int qrPositionDescription = R.string.qrPositionDescription;
     public static int qrPositionTitle = R.string.qrPositionTitle;
     /**
      * qualityOption0 to qualityOption3 carry an index only in their names. Nothing here ties the
      * digit to the value, so code choosing by index must map each index to its field.
      */
     public static int qualityOption0 = R.string.qualityOption0;
     public static int qualityOption1 = R.string.qualityOption1;
     public static int qualityOption2 = R.string.qualityOption2;
     public static int qualityOption3 = R.string.qualityOption3;
     public static int reconnectingMessage = R.string.reconnectingMessage;
     /**
      * recordingNotActivatedGuest and recordingNotActivatedOwner are separate members sharing one
      * Title id. Code must pick the Guest or Owner field itself.
      */
     public static int recordingNotActivatedGuest = R.string.recordingNotActivatedGuest;
     public static int recordingNotActivatedOwner = R.string.recordingNotActivatedOwner;
     public static int recordingNotActivatedTitle = R.string.recordingNotActivatedTitle;
     /**
      * recording_schedule_title and recording_schedules_title differ by a single letter and read
      * different members.
      */
     public static int recording_schedule_title = R.string.recording_schedule_title;
     public static int recording_schedules_title = R.string.recording_schedules_title;
     public static int refresh_list_btn = R.string.refresh_list_btn;
     public static int renaming_camera = R.string.renaming_camera;
     public static int requestFailed = R.string.requestFailed;
     public static int reset_passcode = R.string.reset_passcode;
     public static int resolutionTitle = R.string.resolutionTitle;
     /**
      * retryButton sorts before retry_button because 'B' precedes '_'. They are two fields reading
      * two members.
      */
     public static int retryButton = R.string.retryButton;
     public static int retry_button = R.string.retry_button;
     public static int saturday = R.string.saturday;
     public static int saturday_abbr = R.string.saturday_abbr;
     public static int savingSettings = R.string.savingSettings;
     public static int secondSectionLink = R.string.secondSectionLink;
     public static int secondSectionText = R.string.secondSectionText;
     public static int secondSectionTitle = R.string.secondSectionTitle;
     public static int selected_count = R.string.selected_count;
     public static int send = R.string.send;
     /**
      * The three sensitivity captions sort High, Low, Medium by character code, not by level, so
      * code ordering them by level must list them itself.
      */
     public static int sensitivityHighCaption = R.string.sensitivityHighCaption;
     public static int sensitivityLowCaption = R.string.sensitivityLowCaption;
     public static int sensitivityMediumCaption = R.string.sensitivityMediumCaption;
     public static int serialNotFoundTitle = R.string.serialNotFoundTitle;
     public static int serverOfflineMessage = R.string.serverOfflineMessage;
     public static int servers_dialog_title = R.string.servers_dialog_title;
     public static int sharedAccessNoOwner = R.string.sharedAccessNoOwner;
     public static int sharedFolderTitle = R.string.sharedFolderTitle;
     public static int showQrCodeButtonText = R.string.showQrCodeButtonText;
     public static int showQrCodeTitle = R.string.showQrCodeTitle;
     public static int sign_in = R.string.sign_in;
     public static int skip_button = R.string.skip_button;
     public static int ssid = R.string.ssid;
     /**
      * statusError, statusOff and statusOn are separate members. statusOff sorts before statusOn
      * because 'f' precedes 'n'.
      */
     public static int statusError = R.string.statusError;
     public static int statusOff = R.string.statusOff;
     public static int statusOn = R.string.statusOn;
     public static int streamErrorMessage = R.string.streamErrorMessage;
     public static int streamUrlError = R.string.streamUrlError;
     public static int sunday = R.string.sunday;
     public static int sunday_abbr = R.string.sunday_abbr;
     public static int syncLocalCaption = R.string.syncLocalCaption;
     public static int syncLocalTitle = R.string.syncLocalTitle;
     /**
      * Four tariff ids: three tariffPrompt ones and tariffUnavailable. actionCameraTariff further
      * up is a separate member.
      */
     public static int tariffPromptCancel = R.string.tariffPromptCancel;
     public static int tariffPromptConfigure = R.string.tariffPromptConfigure;
     public static int tariffPromptMessage = R.string.tariffPromptMessage;
     public static int tariffUnavailable = R.string.tariffUnavailable;
     public static int thirdSectionText = R.string.thirdSectionText;
     public static int thirdSectionTitle = R.string.thirdSectionTitle;
     public static int thursday = R.string.thursday;
     public static int thursday_abbr = R.string.thursday_abbr;
     public static int timeAndDay = R.string.timeAndDay;
     /**
      * title has the plainest name here, but like every field it reads the single R.string member
      * of exactly that name.
      */
     public static int title = R.string.title;
     public static int toastMessage = R.string.toastMessage;
     public static int today = R.string.today;
     public static int tuesday = R.string.tuesday;
     public static int tuesday_abbr = R.string.tuesday_abbr;
     public static int turnOnCameraButton = R.string.turnOnCameraButton;
     public static int turnOnCameraTitle = R.string.turnOnCameraTitle;
     /**
      * tv_cancel and tv_support_vendors sort after turnOnCamera because "tv" follows "tu".
      */
     public static int tv_cancel = R.string.tv_cancel;
     public static int tv_support_vendors = R.string.tv_support_vendors;
     public static int updating_led = R.string.updating_led;
     public static int username = R.string.username;
     public static int vendorNotFound = R.string.vendorNotFound;
     public static int video_configuration_title = R.string.video_configuration_title;
     public static int video_preview_caption = R.string.video_preview_caption;
     /**
      * Only viewMode5, viewMode6 and viewMode7 exist here. Code that builds a field for other
      * numbers from the name will find nothing.
      */
     public static int viewMode5 = R.string.viewMode5;
     public static int viewMode6 = R.string.viewMode6;
     public static int viewMode7 = R.string.viewMode7;
     public static int wednesday = R.string.wednesday;
     public static int wednesday_abbr = R.string.wednesday_abbr;
     /**
      * Seven weekday ids sort alphabetically by day name, Friday first, not in calendar order.
      * Calendar order has to come from the calling code.
      */
     public static int weekdayFriday = R.string.weekdayFriday;
     public static int weekdayMonday = R.string.weekdayMonday;
     public static int weekdaySaturday = R.string.weekdaySaturday;
     public static int weekdaySunday = R.string.weekdaySunday;
     public static int weekdayThursday = R.string.weekdayThursday;
     public static int weekdayTuesday = R.string.weekdayTuesday;
     public static int weekdayWednesday = R.string.weekdayWednesday;
     /**
      * Six wifi_ ids. wifi_connected_to sorts before wifi_connection_lost_ because 'e' precedes
      * 'i' after "connect".
      */
     public static int wifi_connected_to = R.string.wifi_connected_to;
     public static int wifi_connection_lost_message = R.string.wifi_connection_lost_message;
     public static int wifi_connection_lost_title = R.string.wifi_connection_lost_title;
     public static int wifi_not_connected = R.string.wifi_not_connected;
     public static int wifi_status_available = R.string.wifi_status_available;
     public static int wifi_status_limited = R.string.wifi_status_limited;
     public static int will_send_instruction_on_email = R.string.will_send_instruction_on_email;
     /**
      * Fourteen wiredCamera ids, grouped by Connected, Connecting, Connection and NotConnected.
      * That grouping comes from character-code order, not from any link between the fields.
      */
     public static int wiredCameraConnectedAppBarTitle = R.string.wiredCameraConnectedAppBarTitle;
     public static int wiredCameraConnectedBody = R.string.wiredCameraConnectedBody;
     public static int wiredCameraConnectedButton = R.string.wiredCameraConnectedButton;
     public static int wiredCameraConnectedOutlinedButton = R.string.wiredCameraConnectedOutlinedButton;
     public static int wiredCameraConnectedTextButton = R.string.wiredCameraConnectedTextButton;
     public static int wiredCameraConnectedTitle = R.string.wiredCameraConnectedTitle;
     public static int wiredCameraConnectingTextButtonLabel = R.string.wiredCameraConnectingTextButtonLabel;
     public static int wiredCameraConnectingTitle = R.string.wiredCameraConnectingTitle;
     public static int wiredCameraConnectionButtonLabel = R.string.wiredCameraConnectionButtonLabel;
     public static int wiredCameraNotConnectedDescription = R.string.wiredCameraNotConnectedDescription;
     public static int wiredCameraNotConnectedOutlinedButton = R.string.wiredCameraNotConnectedOutlinedButton;
     public static int wiredCameraNotConnectedPrimaryButton = R.string.wiredCameraNotConnectedPrimaryButton;
     public static int wiredCameraNotConnectedTimeoutDescription = R.string.wiredCameraNotConnectedTimeoutDescription;
     public static int wiredCameraNotConnectedTitle = R.string.wiredCameraNotConnectedTitle;
     /**
      * The two wizard_wifi ids are separate from wifi_not_connected and network_wifi_ above, even
      * where the situations overlap.
      */
     public static int wizard_wifi_try_again = R.string.wizard_wifi_try_again;
     public static int wizard_wifi_unable_to_find_network = R.string.wizard_wifi_unable_to_find_network;
     /**
      * Last named field. A new named id belongs where its name falls in the character-code order
      * above, not simply at the end.
      */
     public static int yesterdayAt = R.string.yesterdayAt;
}
