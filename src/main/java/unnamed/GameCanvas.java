package unnamed;

import TorraTor.GPMain;
import TorraTor.GameConstants;
import TorraTor.GraphicsUtil;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Protected members here can be reached by any class in package unnamed, not only subclasses;
 * because the class is final, that package access is the only outside access.
 */
public final class GameCanvas extends Canvas implements Runnable {

    private GameScene   game;
    private int         state;
    
    private boolean walkBackward;
    
    protected int       facing;
    protected int       frame;
    private int         frameTick;
    private int         elapsed2;
    private int         stepCount;
    private int         count;
    protected boolean   paused;

    protected byte      mode;
    private int         baseX;
    private int         baseY;
    protected int       posX;
    protected int       posY;
    protected int       hitWidth;
    protected int       hitHeight;
    protected int       attackPower;
    protected int       damageTaken;
    protected int       hp;
    protected boolean   done;
    protected boolean   turnDone;
    protected boolean hidden;
    
    protected int       actionTick;
    private int enemyIndex;
    protected int goldDrop;
    protected int dropType;
    protected OverlayPanel hurtEffect;
    protected int baseY2;
    protected int hitOffset;
    protected boolean stunned;
    /**
     * Static and shared by all instances; the 20 slots are null until something stores into them.
     */
    private static String[] labels = new String[20];
    
    /**
     * Static, so one copy is shared by every GameCanvas; the length 1083 must stay equal to the
     * highest index written in the static block plus one.
     */
    private static byte[] data = new byte[1083];
    
    // Encoded data table, filled once when the class loads.
    static {
        // A static field may be assigned before its declaration only by a plain assignment like
        // this one; reading stage here would not compile.
        stage = 0;
        Object unusedRef = null;
        final byte[] scratch = new byte[1083];
        // Every index from 0 to 1082 is written exactly once. If the array were shorter, class
        // loading would fail with ExceptionInInitializerError, and every later use of GameCanvas
        // would then fail with NoClassDefFoundError. If it were longer, the extra slots would
        // silently stay 0.
        data[0] = 2;
 data[1] = -79;
 data[2] = -101;
 data[3] = 78;
 data[4] = -49;
 data[5] = -3;
 data[6] = 54;
 data[7] = -35;
 data[8] = -82;
 data[9] = 105;
 data[10] = 55;
 data[11] = 24;
 data[12] = -3;
 data[13] = -93;
 data[14] = -98;
 data[15] = 114;
 data[16] = -84;
 data[17] = -52;
 data[18] = -11;
 data[19] = -106;
 data[20] = 86;
 data[21] = -112;
 data[22] = 110;
 data[23] = -11;
 data[24] = -12;
 data[25] = -39;
 data[26] = -58;
 data[27] = -78;
 data[28] = 19;
 data[29] = -126;
 data[30] = -26;
 data[31] = -32;
 data[32] = -16;
 data[33] = -44;
 data[34] = 65;
 data[35] = -65;
 data[36] = 33;
 data[37] = -95;
 data[38] = -66;
 data[39] = 89;
 data[40] = 60;
 data[41] = -100;
 data[42] = 125;
 data[43] = -36;
 data[44] = -116;
 data[45] = -95;
 data[46] = 41;
 data[47] = 28;
 data[48] = 5;
 data[49] = -95;
 data[50] = 123;
 data[51] = 67;
 data[52] = -57;
 data[53] = -80;
 data[54] = -47;
 data[55] = -92;
 data[56] = 17;
 data[57] = -11;
 data[58] = -118;
 data[59] = 118;
 data[60] = -122;
 data[61] = 17;
 data[62] = -82;
 data[63] = 35;
 data[64] = 22;
 data[65] = 100;
 data[66] = 31;
 data[67] = -39;
 data[68] = 58;
 data[69] = -98;
 data[70] = 38;
 data[71] = -67;
 data[72] = -33;
 data[73] = 78;
 data[74] = -112;
 data[75] = 121;
 data[76] = -80;
 data[77] = 53;
 data[78] = 52;
 data[79] = -24;
 data[80] = 10;
 data[81] = -108;
 data[82] = -81;
 data[83] = 79;
 data[84] = -116;
 data[85] = -117;
 data[86] = 62;
 data[87] = -79;
 data[88] = -75;
 data[89] = 72;
 data[90] = -45;
 data[91] = -56;
 data[92] = -7;
 data[93] = 0;
 data[94] = 12;
 data[95] = 109;
 data[96] = -118;
 data[97] = -65;
 data[98] = -7;
 data[99] = 111;
 data[100] = -58;
 data[101] = -99;
 data[102] = -97;
 data[103] = 30;
 data[104] = 96;
 data[105] = -112;
 data[106] = 91;
 data[107] = -28;
 data[108] = -57;
 data[109] = -14;
 data[110] = 114;
 data[111] = -68;
 data[112] = 33;
 data[113] = -49;
 data[114] = 127;
 data[115] = 31;
 data[116] = -90;
 data[117] = -87;
 data[118] = -56;
 data[119] = 83;
 data[120] = -120;
 data[121] = -103;
 data[122] = 86;
 data[123] = 99;
 data[124] = 112;
 data[125] = 34;
 data[126] = 53;
 data[127] = 60;
 data[128] = 12;
 data[129] = -48;
 data[130] = -32;
 data[131] = -16;
 data[132] = 24;
 data[133] = -123;
 data[134] = 58;
 data[135] = -34;
 data[136] = 121;
 data[137] = 62;
 data[138] = -89;
 data[139] = 19;
 data[140] = 51;
 data[141] = -15;
 data[142] = -1;
 data[143] = -125;
 data[144] = -81;
 data[145] = -61;
 data[146] = -106;
 data[147] = -52;
 data[148] = 115;
 data[149] = 75;
 data[150] = -2;
 data[151] = -116;
 data[152] = -20;
 data[153] = -38;
 data[154] = -63;
 data[155] = 6;
 data[156] = 46;
 data[157] = -15;
 data[158] = 48;
 data[159] = -30;
 data[160] = 47;
 data[161] = 16;
 data[162] = 39;
 data[163] = 51;
 data[164] = 13;
 data[165] = -59;
 data[166] = -8;
 data[167] = -110;
 data[168] = -69;
 data[169] = 58;
 data[170] = 119;
 data[171] = -116;
 data[172] = -81;
 data[173] = -124;
 data[174] = 45;
 data[175] = 67;
 data[176] = 100;
 data[177] = -126;
 data[178] = -1;
 data[179] = -8;
 data[180] = -7;
 data[181] = -17;
 data[182] = -19;
 data[183] = 95;
 data[184] = 99;
 data[185] = -17;
 data[186] = 13;
 data[187] = 50;
 data[188] = 81;
 data[189] = 72;
 data[190] = -47;
 data[191] = 67;
 data[192] = -96;
 data[193] = -37;
 data[194] = 52;
 data[195] = 27;
 data[196] = 46;
 data[197] = 58;
 data[198] = 83;
 data[199] = -36;
 data[200] = 40;
 data[201] = 84;
 data[202] = -74;
 data[203] = 114;
 data[204] = -8;
 data[205] = 62;
 data[206] = 60;
 data[207] = -69;
 data[208] = -64;
 data[209] = 96;
 data[210] = -54;
 data[211] = 103;
 data[212] = -128;
 data[213] = 106;
 data[214] = 51;
 data[215] = 80;
 data[216] = 100;
 data[217] = -128;
 data[218] = 103;
 data[219] = 64;
 data[220] = 108;
 data[221] = 14;
 data[222] = 116;
 data[223] = 66;
 data[224] = -13;
 data[225] = -13;
 data[226] = 23;
 data[227] = 39;
 data[228] = 106;
 data[229] = 123;
 data[230] = -85;
 data[231] = 110;
 data[232] = 127;
 data[233] = 49;
 data[234] = -90;
 data[235] = 60;
 data[236] = 12;
 data[237] = 127;
 data[238] = 110;
 data[239] = 7;
 data[240] = -102;
 data[241] = 83;
 data[242] = 0;
 data[243] = -11;
 data[244] = 53;
 data[245] = -33;
 data[246] = -59;
 data[247] = 110;
 data[248] = 2;
 data[249] = 5;
 data[250] = -40;
 data[251] = 63;
 data[252] = 104;
 data[253] = -3;
 data[254] = -60;
 data[255] = 4;
 data[256] = 96;
 data[257] = 10;
 data[258] = -112;
 data[259] = 117;
 data[260] = -76;
 data[261] = 95;
 data[262] = -122;
 data[263] = 93;
 data[264] = 65;
 data[265] = 12;
 data[266] = -121;
 data[267] = -87;
 data[268] = -44;
 data[269] = -13;
 data[270] = -55;
 data[271] = -36;
 data[272] = -66;
 data[273] = -99;
 data[274] = 39;
 data[275] = 114;
 data[276] = 64;
 data[277] = -65;
 data[278] = -57;
 data[279] = 73;
 data[280] = 104;
 data[281] = -56;
 data[282] = 21;
 data[283] = -110;
 data[284] = 28;
 data[285] = 2;
 data[286] = 49;
 data[287] = -92;
 data[288] = 51;
 data[289] = 112;
 data[290] = -8;
 data[291] = 105;
 data[292] = -27;
 data[293] = -65;
 data[294] = 22;
 data[295] = -13;
 data[296] = -111;
 data[297] = -111;
 data[298] = -13;
 data[299] = 99;
 data[300] = -95;
 data[301] = 52;
 data[302] = -25;
 data[303] = 75;
 data[304] = 82;
 data[305] = 53;
 data[306] = -79;
 data[307] = 45;
 data[308] = -42;
 data[309] = -85;
 data[310] = -62;
 data[311] = -127;
 data[312] = -3;
 data[313] = 47;
 data[314] = -36;
 data[315] = 68;
 data[316] = 29;
 data[317] = 78;
 data[318] = -18;
 data[319] = -109;
 data[320] = -126;
 data[321] = -124;
 data[322] = -12;
 data[323] = -64;
 data[324] = -33;
 data[325] = 78;
 data[326] = 81;
 data[327] = -20;
 data[328] = 72;
 data[329] = -31;
 data[330] = -30;
 data[331] = 118;
 data[332] = 88;
 data[333] = -111;
 data[334] = 42;
 data[335] = -75;
 data[336] = -82;
 data[337] = -77;
 data[338] = -8;
 data[339] = 35;
 data[340] = -121;
 data[341] = -72;
 data[342] = 116;
 data[343] = -36;
 data[344] = -25;
 data[345] = 118;
 data[346] = 104;
 data[347] = -19;
 data[348] = 73;
 data[349] = 3;
 data[350] = 38;
 data[351] = -79;
 data[352] = 87;
 data[353] = -91;
 data[354] = 99;
 data[355] = -65;
 data[356] = 85;
 data[357] = -37;
 data[358] = -26;
 data[359] = -90;
 data[360] = 12;
 data[361] = -1;
 data[362] = 99;
 data[363] = 66;
 data[364] = -3;
 data[365] = 10;
 data[366] = -35;
 data[367] = -13;
 data[368] = 7;
 data[369] = 18;
 data[370] = 69;
 data[371] = -107;
 data[372] = 17;
 data[373] = 110;
 data[374] = 112;
 data[375] = 81;
 data[376] = 125;
 data[377] = 119;
 data[378] = 88;
 data[379] = 88;
 data[380] = -26;
 data[381] = -104;
 data[382] = 125;
 data[383] = -43;
 data[384] = 42;
 data[385] = 45;
 data[386] = -80;
 data[387] = 100;
 data[388] = 31;
 data[389] = 90;
 data[390] = 110;
 data[391] = -87;
 data[392] = -110;
 data[393] = 116;
 data[394] = 111;
 data[395] = -71;
 data[396] = 27;
 data[397] = -11;
 data[398] = 13;
 data[399] = 114;
 data[400] = 109;
 data[401] = 98;
 data[402] = -120;
 data[403] = 92;
 data[404] = 119;
 data[405] = -93;
 data[406] = -52;
 data[407] = -18;
 data[408] = -39;
 data[409] = 20;
 data[410] = 55;
 data[411] = -81;
 data[412] = -119;
 data[413] = -127;
 data[414] = 48;
 data[415] = -64;
 data[416] = -22;
 data[417] = -41;
 data[418] = -115;
 data[419] = -103;
 data[420] = -81;
 data[421] = 117;
 data[422] = 58;
 data[423] = -87;
 data[424] = -45;
 data[425] = -70;
 data[426] = 86;
 data[427] = -1;
 data[428] = -47;
 data[429] = 60;
 data[430] = -26;
 data[431] = 50;
 data[432] = -54;
 data[433] = 98;
 data[434] = 49;
 data[435] = -30;
 data[436] = -11;
 data[437] = 100;
 data[438] = -19;
 data[439] = 104;
 data[440] = 115;
 data[441] = -124;
 data[442] = -90;
 data[443] = 69;
 data[444] = 66;
 data[445] = -21;
 data[446] = -18;
 data[447] = -89;
 data[448] = -68;
 data[449] = -3;
 data[450] = -28;
 data[451] = -80;
 data[452] = -105;
 data[453] = -82;
 data[454] = 5;
 data[455] = 4;
 data[456] = -52;
 data[457] = 12;
 data[458] = 63;
 data[459] = 89;
 data[460] = -22;
 data[461] = -123;
 data[462] = -90;
 data[463] = -80;
 data[464] = -10;
 data[465] = 106;
 data[466] = -81;
 data[467] = -54;
 data[468] = -100;
 data[469] = 34;
 data[470] = -42;
 data[471] = -9;
 data[472] = 23;
 data[473] = -82;
 data[474] = -90;
 data[475] = -44;
 data[476] = -103;
 data[477] = -6;
 data[478] = -47;
 data[479] = -62;
 data[480] = -87;
 data[481] = -103;
 data[482] = -17;
 data[483] = 21;
 data[484] = -124;
 data[485] = -6;
 data[486] = -83;
 data[487] = -85;
 data[488] = -98;
 data[489] = 125;
 data[490] = -52;
 data[491] = 123;
 data[492] = -98;
 data[493] = 96;
 data[494] = -35;
 data[495] = 41;
 data[496] = -16;
 data[497] = -121;
 data[498] = 95;
 data[499] = -55;
 data[500] = -12;
 data[501] = 15;
 data[502] = -57;
 data[503] = 107;
 data[504] = 79;
 data[505] = 53;
 data[506] = 14;
 data[507] = 38;
 data[508] = -26;
 data[509] = -77;
 data[510] = -119;
 data[511] = -43;
 data[512] = -32;
 data[513] = -24;
 data[514] = 28;
 data[515] = -104;
 data[516] = 64;
 data[517] = -41;
 data[518] = -107;
 data[519] = 14;
 data[520] = -96;
 data[521] = 63;
 data[522] = 126;
 data[523] = -122;
 data[524] = -31;
 data[525] = -13;
 data[526] = 80;
 data[527] = 119;
 data[528] = -13;
 data[529] = -14;
 data[530] = -125;
 data[531] = 15;
 data[532] = -106;
 data[533] = 123;
 data[534] = 126;
 data[535] = -45;
 data[536] = 5;
 data[537] = -55;
 data[538] = 13;
 data[539] = 109;
 data[540] = 5;
 data[541] = 91;
 data[542] = -58;
 data[543] = -55;
 data[544] = -81;
 data[545] = 38;
 data[546] = 19;
 data[547] = 74;
 data[548] = -60;
 data[549] = -19;
 data[550] = -47;
 data[551] = 24;
 data[552] = 126;
 data[553] = -109;
 data[554] = -114;
 data[555] = 112;
 data[556] = 101;
 data[557] = -20;
 data[558] = 49;
 data[559] = 60;
 data[560] = 46;
 data[561] = 10;
 data[562] = 85;
 data[563] = -41;
 data[564] = -98;
 data[565] = -45;
 data[566] = 99;
 data[567] = -85;
 data[568] = 84;
 data[569] = 9;
 data[570] = -37;
 data[571] = -37;
 data[572] = -109;
 data[573] = 62;
 data[574] = 63;
 data[575] = 94;
 data[576] = -8;
 data[577] = 45;
 data[578] = -60;
 data[579] = -85;
 data[580] = -33;
 data[581] = 123;
 data[582] = -124;
 data[583] = 107;
 data[584] = -97;
 data[585] = 118;
 data[586] = -43;
 data[587] = -48;
 data[588] = -39;
 data[589] = 58;
 data[590] = -75;
 data[591] = 24;
 data[592] = 96;
 data[593] = -10;
 data[594] = -28;
 data[595] = 97;
 data[596] = 66;
 data[597] = 115;
 data[598] = 103;
 data[599] = 62;
 data[600] = -38;
 data[601] = -100;
 data[602] = -54;
 data[603] = -60;
 data[604] = 88;
 data[605] = -97;
 data[606] = 14;
 data[607] = -9;
 data[608] = -19;
 data[609] = 118;
 data[610] = -70;
 data[611] = 104;
 data[612] = 120;
 data[613] = 1;
 data[614] = 47;
 data[615] = 68;
 data[616] = -64;
 data[617] = -17;
 data[618] = 89;
 data[619] = -95;
 data[620] = -100;
 data[621] = -19;
 data[622] = -74;
 data[623] = -53;
 data[624] = -102;
 data[625] = 62;
 data[626] = 57;
 data[627] = -54;
 data[628] = 85;
 data[629] = -25;
 data[630] = 123;
 data[631] = 77;
 data[632] = -30;
 data[633] = -44;
 data[634] = 16;
 data[635] = 55;
 data[636] = -20;
 data[637] = 25;
 data[638] = 89;
 data[639] = 30;
 data[640] = -70;
 data[641] = 90;
 data[642] = 90;
 data[643] = -61;
 data[644] = -86;
 data[645] = -24;
 data[646] = -52;
 data[647] = 98;
 data[648] = 90;
 data[649] = 51;
 data[650] = -121;
 data[651] = -47;
 data[652] = 18;
 data[653] = -29;
 data[654] = -4;
 data[655] = -111;
 data[656] = -13;
 data[657] = -112;
 data[658] = -123;
 data[659] = 115;
 data[660] = -61;
 data[661] = 28;
 data[662] = 54;
 data[663] = -126;
 data[664] = -90;
 data[665] = -23;
 data[666] = -63;
 data[667] = -76;
 data[668] = 0;
 data[669] = -46;
 data[670] = -85;
 data[671] = -66;
 data[672] = -20;
 data[673] = -47;
 data[674] = -31;
 data[675] = 59;
 data[676] = -128;
 data[677] = -73;
 data[678] = 5;
 data[679] = 43;
 data[680] = -48;
 data[681] = -114;
 data[682] = 81;
 data[683] = -40;
 data[684] = 105;
 data[685] = 124;
 data[686] = -127;
 data[687] = 105;
 data[688] = 104;
 data[689] = 86;
 data[690] = 30;
 data[691] = -101;
 data[692] = 90;
 data[693] = 60;
 data[694] = -30;
 data[695] = 70;
 data[696] = -90;
 data[697] = -81;
 data[698] = -81;
 data[699] = 72;
 data[700] = -95;
 data[701] = -90;
 data[702] = -74;
 data[703] = -35;
 data[704] = -63;
 data[705] = -96;
 data[706] = -94;
 data[707] = -10;
 data[708] = -19;
 data[709] = -75;
 data[710] = -123;
 data[711] = -104;
 data[712] = 4;
 data[713] = -67;
 data[714] = -125;
 data[715] = -124;
 data[716] = -56;
 data[717] = 3;
 data[718] = 9;
 data[719] = -50;
 data[720] = 83;
 data[721] = 18;
 data[722] = 59;
 data[723] = -62;
 data[724] = 102;
 data[725] = -99;
 data[726] = 25;
 data[727] = 112;
 data[728] = -68;
 data[729] = 32;
 data[730] = 23;
 data[731] = -120;
 data[732] = 125;
 data[733] = 36;
 data[734] = -88;
 data[735] = -46;
 data[736] = -114;
 data[737] = 78;
 data[738] = -99;
 data[739] = -50;
 data[740] = 34;
 data[741] = -1;
 data[742] = -88;
 data[743] = -64;
 data[744] = -107;
 data[745] = 85;
 data[746] = 68;
 data[747] = -48;
 data[748] = -86;
 data[749] = -104;
 data[750] = -35;
 data[751] = 106;
 data[752] = 66;
 data[753] = 97;
 data[754] = -24;
 data[755] = -73;
 data[756] = -37;
 data[757] = 86;
 data[758] = 123;
 data[759] = -3;
 data[760] = -52;
 data[761] = -43;
 data[762] = -113;
 data[763] = -118;
 data[764] = -17;
 data[765] = -83;
 data[766] = 123;
 data[767] = 32;
 data[768] = 19;
 data[769] = -90;
 data[770] = 115;
 data[771] = -94;
 data[772] = -96;
 data[773] = 34;
 data[774] = 30;
 data[775] = 18;
 data[776] = 51;
 data[777] = 49;
 data[778] = 116;
 data[779] = 114;
 data[780] = 32;
 data[781] = -113;
 data[782] = -18;
 data[783] = -9;
 data[784] = 11;
 data[785] = -18;
 data[786] = -71;
 data[787] = 96;
 data[788] = -114;
 data[789] = -97;
 data[790] = -46;
 data[791] = 109;
 data[792] = 123;
 data[793] = -43;
 data[794] = 7;
 data[795] = 109;
 data[796] = 29;
 data[797] = 60;
 data[798] = -87;
 data[799] = 8;
 data[800] = -118;
 data[801] = -102;
 data[802] = -96;
 data[803] = -18;
 data[804] = -32;
 data[805] = -82;
 data[806] = -108;
 data[807] = -50;
 data[808] = -97;
 data[809] = 89;
 data[810] = 106;
 data[811] = 125;
 data[812] = -87;
 data[813] = 82;
 data[814] = -67;
 data[815] = -127;
 data[816] = -108;
 data[817] = -91;
 data[818] = 101;
 data[819] = -110;
 data[820] = 112;
 data[821] = 10;
 data[822] = -29;
 data[823] = 48;
 data[824] = -96;
 data[825] = 7;
 data[826] = -38;
 data[827] = 46;
 data[828] = 10;
 data[829] = -43;
 data[830] = 83;
 data[831] = -14;
 data[832] = -91;
 data[833] = -17;
 data[834] = 45;
 data[835] = -97;
 data[836] = -93;
 data[837] = 69;
 data[838] = 25;
 data[839] = 117;
 data[840] = -102;
 data[841] = -42;
 data[842] = 111;
 data[843] = -73;
 data[844] = -5;
 data[845] = 51;
 data[846] = 12;
 data[847] = 19;
 data[848] = 118;
 data[849] = 46;
 data[850] = -54;
 data[851] = 65;
 data[852] = 38;
 data[853] = -106;
 data[854] = -114;
 data[855] = -95;
 data[856] = -58;
 data[857] = -71;
 data[858] = -21;
 data[859] = -89;
 data[860] = -122;
 data[861] = -12;
 data[862] = -19;
 data[863] = 34;
 data[864] = -61;
 data[865] = -52;
 data[866] = 43;
 data[867] = 34;
 data[868] = 31;
 data[869] = -100;
 data[870] = 18;
 data[871] = 113;
 data[872] = 81;
 data[873] = -73;
 data[874] = -6;
 data[875] = -124;
 data[876] = 54;
 data[877] = -35;
 data[878] = 61;
 data[879] = -104;
 data[880] = -53;
 data[881] = 89;
 data[882] = 24;
 data[883] = -7;
 data[884] = 57;
 data[885] = -106;
 data[886] = -15;
 data[887] = 69;
 data[888] = -121;
 data[889] = 112;
 data[890] = 115;
 data[891] = -48;
 data[892] = 100;
 data[893] = 62;
 data[894] = -12;
 data[895] = -13;
 data[896] = -72;
 data[897] = 95;
 data[898] = 9;
 data[899] = -60;
 data[900] = -73;
 data[901] = -124;
 data[902] = -66;
 data[903] = -66;
 data[904] = 118;
 data[905] = -80;
 data[906] = 127;
 data[907] = 77;
 data[908] = -54;
 data[909] = -87;
 data[910] = 126;
 data[911] = -35;
 data[912] = -48;
 data[913] = -113;
 data[914] = -92;
 data[915] = -125;
 data[916] = 1;
 data[917] = 85;
 data[918] = -36;
 data[919] = 57;
 data[920] = -115;
 data[921] = -91;
 data[922] = -89;
 data[923] = -97;
 data[924] = -44;
 data[925] = 76;
 data[926] = 7;
 data[927] = 63;
 data[928] = -24;
 data[929] = -46;
 data[930] = -23;
 data[931] = 78;
 data[932] = 1;
 data[933] = -40;
 data[934] = -51;
 data[935] = 122;
 data[936] = -115;
 data[937] = 55;
 data[938] = -46;
 data[939] = -67;
 data[940] = 55;
 data[941] = 18;
 data[942] = -30;
 data[943] = 84;
 data[944] = 39;
 data[945] = 12;
 data[946] = -83;
 data[947] = 104;
 data[948] = -6;
 data[949] = -3;
 data[950] = 46;
 data[951] = -28;
 data[952] = -48;
 data[953] = 49;
 data[954] = -85;
 data[955] = -95;
 data[956] = 17;
 data[957] = 107;
 data[958] = -19;
 data[959] = 60;
 data[960] = 63;
 data[961] = -14;
 data[962] = -127;
 data[963] = 45;
 data[964] = -104;
 data[965] = 77;
 data[966] = -51;
 data[967] = 111;
 data[968] = -74;
 data[969] = 77;
 data[970] = 48;
 data[971] = 79;
 data[972] = -16;
 data[973] = -62;
 data[974] = -99;
 data[975] = 99;
 data[976] = -116;
 data[977] = 84;
 data[978] = -66;
 data[979] = 58;
 data[980] = 86;
 data[981] = -6;
 data[982] = -15;
 data[983] = 3;
 data[984] = 105;
 data[985] = -98;
 data[986] = 106;
 data[987] = -72;
 data[988] = 23;
 data[989] = -65;
 data[990] = -36;
 data[991] = -71;
 data[992] = 66;
 data[993] = 71;
 data[994] = 124;
 data[995] = -27;
 data[996] = -50;
 data[997] = -101;
 data[998] = 55;
 data[999] = -44;
 data[1000] = -3;
 data[1001] = -74;
 data[1002] = -43;
 data[1003] = 46;
 data[1004] = -77;
 data[1005] = -118;
 data[1006] = -70;
 data[1007] = -70;
 data[1008] = -49;
 data[1009] = -35;
 data[1010] = -60;
 data[1011] = -53;
 data[1012] = 117;
 data[1013] = 125;
 data[1014] = 62;
 data[1015] = 100;
 data[1016] = 18;
 data[1017] = -31;
 data[1018] = -128;
 data[1019] = 101;
 data[1020] = -127;
 data[1021] = 52;
 data[1022] = -32;
 data[1023] = 111;
 data[1024] = -15;
 data[1025] = 57;
 data[1026] = 7;
 data[1027] = -114;
 data[1028] = 99;
 data[1029] = -97;
 data[1030] = 35;
 data[1031] = -101;
 data[1032] = -111;
 data[1033] = 18;
 data[1034] = -111;
 data[1035] = -27;
 data[1036] = 33;
 data[1037] = 76;
 data[1038] = 99;
 data[1039] = -98;
 data[1040] = 79;
 data[1041] = 71;
 data[1042] = -8;
 data[1043] = 87;
 data[1044] = 5;
 data[1045] = -94;
 data[1046] = 126;
 data[1047] = 23;
 data[1048] = 66;
 data[1049] = -45;
 data[1050] = -116;
 data[1051] = 88;
 data[1052] = 117;
 data[1053] = 18;
 data[1054] = -74;
 data[1055] = -72;
 data[1056] = -121;
 data[1057] = -47;
 data[1058] = 102;
 data[1059] = 88;
 data[1060] = -62;
 data[1061] = 111;
 data[1062] = -29;
 data[1063] = -97;
 data[1064] = 55;
 data[1065] = -92;
 data[1066] = 47;
 data[1067] = -117;
 data[1068] = -62;
 data[1069] = -69;
 data[1070] = -52;
 data[1071] = 99;
 data[1072] = 99;
 data[1073] = 104;
 data[1074] = 17;
 data[1075] = -94;
 data[1076] = -73;
 data[1077] = -113;
 data[1078] = -20;
 data[1079] = 23;
 data[1080] = -128;
 data[1081] = 88;
 data[1082] = -11;
    }
    
    
    /**
     * Instance initializers run in every constructor before its body, so each GameCanvas starts
     * with dataPtr 0 and version 2. The static data table, by contrast, is filled only once per
     * class load.
     */
    private int dataPtr = 0;
    private int frameDelay;
    private long splashDuration;
    /**
     * Static, so one value is shared across all instances, unlike splashDuration, which belongs
     * to each canvas.
     */
    private static long elapsed;
    /**
     * Static, so a second GameCanvas sees and replaces the same reference.
     */
    private static MIDlet midlet;
    private Image splash;
    private byte version = 2;
   
    /**
     * Final fixes only the array reference; the 256 entries can still be rewritten. Java bytes run
     * from -128 to 127, so a value read from here needs & 0xFF before it can serve as an index
     * from 0 to 255.
     */
    private final byte[] sb = new byte[256];
    private int streamI;
    private int streamJ;
    private int h0, h1, h2, h3, h4;
    /**
     * Stored as a long, so counting past 2,147,483,647 does not wrap negative the way an int
     * would.
     */
    private long c;
    private int bufOff;
    private byte[] buf;
    private int[] w;
    /**
     * There is no initializer here, so the 0 stored in the static block is the value after class
     * loading.
     */
    private static int stage;
    /**
     * Static initializers run in source order, so these values are set only after the static block
     * above has finished; code in that block would still see 0 for each of them.
     */
    private static int expectedHash0 = -1867857405;
    /**
     * A negative int literal stored in a long is sign-extended: this field holds -108681091, not
     * the unsigned 32-bit reading 4294967296 - 108681091 = 4186286205. A comparison only matches a
     * value that was widened from int the same way.
     */
    private static long expectedHash1 = -108681091;
    private static int expectedHash2 = 19526;
    /**
     * Same number as expectedHash2, but a separate long field, so changing one leaves the other
     * untouched. The same holds for the pairs 7/9, 11/13 and 16/19.
     */
    private static long expectedHash3 = 19526;
    private static int expectedHash4 = -1620181059;
    private static long expectedHash5 = -956485776;
    private static int expectedHash6 = 318171201;
    private static long expectedHash7 = 2041371898;
    private static int expectedHash8 = -1477866064;
    private static long expectedHash9 = 2041371898;
    private static int expectedHash10 = 3172581;
    private static long expectedHash11 = -1484669029;
    private static int expectedHash12 = -746064438;
    private static long expectedHash13 = -1484669029;
    private static int expectedHash14 = 2041162680;
    private static long expectedHash15 = -2125584492;
    private static int expectedHash16 = -118880052;
    private static long expectedHash17 = 19551;
    private static int expectedHash18 = 815846602;
    private static long expectedHash19 = -118880052;


  // Stats and placement depend on the unit kind and the current stage.
  protected GameCanvas(final GameScene game, final int left, final int top, final int type, final int enemyIndex) {
    this.walkBackward = false;
    this.facing = 0;
    this.frameTick = 0;
    this.attackPower = 0;
    this.damageTaken = 0;
    this.hp = 0;
    this.actionTick = -1;
    this.enemyIndex = 0;
    this.goldDrop = 0;
    this.dropType = -1;
    this.game = game;
    this.state = type;
    // facing is forced to 1 here, so every offset lookup below reads row 1 of the kind's offset
    // table, whatever facing was before.
    this.facing = 1;
    this.paused = false;
    this.hidden = false;
    this.done = false;
    this.turnDone = false;
    this.mode = 0;
    // state selects the unit kind and its stats. A value outside 0 to 9 sets nothing, so
    // attackPower, damageTaken, hp, posX, posY and frame all stay 0.
    switch (this.state) {
      case 0: {
        this.baseY2 = 0;
        this.attackPower = 50;
        // damageTaken starts equal to hp in every kind, so the two only drift apart after
        // construction.
        this.damageTaken = 200;
        this.hp = 200;
        this.frame = 9;
        // The x position is shifted left by the offset of the starting frame, and baseX keeps that
        // value as the anchor. For example, with left 100 and an offset of 12 it gives posX and
        // baseX of 88.
        this.posX = left - this.game.windyOffset[this.facing][this.frame];
        this.baseX = this.posX;
        // Only the listed stages set a y position. Any other stage leaves posY and baseY at 0
        // rather than at top.
        switch (this.game.stageIndex) {
          case 2: {
            this.posY = top - 3;
            this.baseY = top - 3;
            break;
          }
          case 3: {
            this.posY = top + 2;
            this.baseY = top + 2;
            break;
          }
        }
        break;
      }
      case 1: {
        this.baseY2 = 3;
        this.attackPower = 30;
        this.damageTaken = 100;
        this.hp = 100;
        this.frame = 2;
        this.posX = left - this.game.monkeyOffset[this.facing][this.frame];
        this.baseX = this.posX;
        switch (this.game.stageIndex) {
          case 2: {
            this.posY = top - 3;
            this.baseY = top - 3;
            break;
          }
          case 4: {
            this.posY = top;
            this.baseY = top;
            break;
          }
        }
        break;
      }
      case 2: {
        this.baseY2 = 24;
        this.attackPower = 50;
        this.damageTaken = 120;
        this.hp = 120;
        this.frame = 11;
        this.posX = left - this.game.rainOffset[this.facing][this.frame];
        this.baseX = this.posX;
        switch (this.game.stageIndex) {
          case 1: {
            this.posY = top + 6;
            this.baseY = top + 6;
            break;
          }
          case 2: {
            this.posY = top - 1;
            this.baseY = top - 1;
            break;
          }
          case 3: {
            this.posY = top + 4;
            this.baseY = top + 4;
            break;
          }
        }
        break;
      }
      case 3: {
        this.baseY2 = 6;
        this.attackPower = 80;
        this.damageTaken = 300;
        this.hp = 300;
        this.frame = 10;
        this.posX = left - this.game.shunOffset[this.facing][this.frame];
        this.baseX = this.posX;
        switch (this.game.stageIndex) {
          case 3: {
            this.posY = top + 4;
            this.baseY = top + 4;
            break;
          }
          case 4: {
            this.posY = top + 2;
            this.baseY = top + 2;
            break;
          }
        }
        break;
      }
      case 4: {
        this.baseY2 = 0;
        this.attackPower = 60;
        this.damageTaken = 160;
        this.hp = 160;
        this.frame = 8;
        this.posX = left - this.game.tiaoOffset[this.facing][this.frame];
        this.baseX = this.posX;
        switch (this.game.stageIndex) {
          case 2: {
            this.posY = top - 2;
            this.baseY = top - 2;
            break;
          }
          case 3: {
            this.posY = top + 3;
            this.baseY = top + 3;
            break;
          }
        }
        break;
      }
      case 5: {
        this.baseY2 = 4;
        this.attackPower = 100;
        this.damageTaken = 400;
        this.hp = 400;
        this.frame = 3;
        this.posX = left - this.game.hengOffset[this.facing][this.frame];
        this.baseX = this.posX;
        switch (this.game.stageIndex) {
          case 3: {
            this.posY = top + 2;
            this.baseY = top + 2;
            break;
          }
          case 4: {
            this.posY = top;
            this.baseY = top;
            break;
          }
        }
        break;
      }
      case 6: {
        this.baseY2 = 4;
        this.attackPower = 120;
        this.damageTaken = 400;
        this.hp = 400;
        this.frame = 3;
        this.posX = left - this.game.haOffset[this.facing][this.frame];
        this.baseX = this.posX;
        switch (this.game.stageIndex) {
          case 3: {
            this.posY = top + 2;
            this.baseY = top + 2;
            break;
          }
          case 4: {
            this.posY = top;
            this.baseY = top;
            break;
          }
        }
        break;
      }
      case 7: {
        this.baseY2 = 0;
        this.attackPower = 30;
        this.damageTaken = 80;
        this.hp = 80;
        this.frame = 0;
        this.posX = left - this.game.snakeOffset[this.facing][this.frame];
        this.baseX = this.posX;
        switch (this.game.stageIndex) {
          case 1: {
            this.posY = top + 3;
            this.baseY = top + 3;
            break;
          }
        }
        break;
      }
      case 8: {
        this.baseY2 = 0;
        this.attackPower = 20;
        this.damageTaken = 70;
        this.hp = 70;
        this.frame = 0;
        this.posX = left - this.game.robbitOffset[this.facing][this.frame];
        this.baseX = this.posX;
        switch (this.game.stageIndex) {
          case 1: {
            this.posY = top + 3;
            this.baseY = top + 3;
            break;
          }
        }
        break;
      }
      // This kind has stats only on stages 1, 2 and 4. On any other stage its hp, attackPower,
      // position and frame all stay 0.
      case 9: {
        switch (this.game.stageIndex) {
          case 1: {
            this.baseY2 = 12;
            this.attackPower = 500000;
            this.damageTaken = 1000000;
            this.hp = 1000000;
            this.frame = 4;
            this.posX = left - this.game.monkeyKingOffset[this.facing][this.frame];
            this.baseX = this.posX;
            this.posY = top + 4;
            this.baseY = top + 4;
            break;
          }
          case 2: {
            this.baseY2 = 12;
            this.attackPower = 100;
            this.damageTaken = 1000;
            this.hp = 1000;
            this.frame = 4;
            this.posX = left - this.game.monkeyKingOffset[this.facing][this.frame];
            this.baseX = this.posX;
            this.posY = top + 3;
            this.baseY = top + 3;
            break;
          }
          case 4: {
            this.baseY2 = 12;
            this.attackPower = 200;
            this.damageTaken = 3000;
            this.hp = 3000;
            this.frame = 4;
            this.posX = left - this.game.monkeyKingOffset[this.facing][this.frame];
            this.baseX = this.posX;
            this.posY = top + 3;
            this.baseY = top + 3;
            break;
          }
        }
        break;
      }
    }
    // The enemy's slot in its array; a hit hands it on as game.enemyIndex.
    this.enemyIndex = enemyIndex;
  }

  /**
   * Builds a new overlay region for this unit at (x, y). A call with an unknown state leaves a
   * fresh panel with no region set.
   */
  protected final void initHurtEffect(final int x, final int y) {
    // A new panel is made on every call and replaces the previous one held in hurtEffect.
    this.hurtEffect = new OverlayPanel(this.game.hero);
    switch (this.state) {
      case 0: {
        // Column 2 of the frame table is used as the width and column 3 as the height. The top is
        // raised by (height - baseY2) and the region is that tall, so its bottom edge always lands
        // on y. For example, with y 200, height 40 and baseY2 12, the top is 172, the height is 28 and
        // the bottom is 200. The x offset always comes from row 1, and each kind uses its own
        // fixed frame index.
        this.hurtEffect.setRegion(x + this.game.windyOffset[1][3], y + this.baseY2 - this.game.windyFramePos[3][3], this.game.windyFramePos[3][2], this.game.windyFramePos[3][3] - this.baseY2, Graphics.HCENTER | Graphics.VCENTER);
        break;
      }
      case 1: {
        this.hurtEffect.setRegion(x + this.game.monkeyOffset[1][4], y + this.baseY2 - this.game.monkeyFramePos[4][3], this.game.monkeyFramePos[4][2], this.game.monkeyFramePos[4][3] - this.baseY2, Graphics.HCENTER | Graphics.VCENTER);
        break;
      }
      case 2: {
        this.hurtEffect.setRegion(x + this.game.rainOffset[1][7], y + this.baseY2 - this.game.rainFramePos[7][3], this.game.rainFramePos[7][2], this.game.rainFramePos[7][3] - this.baseY2, Graphics.HCENTER | Graphics.VCENTER);
        break;
      }
      case 3: {
        this.hurtEffect.setRegion(x + this.game.shunOffset[1][5], y + this.baseY2 - this.game.shunFramePos[5][3], this.game.shunFramePos[5][2], this.game.shunFramePos[5][3] - this.baseY2, Graphics.HCENTER | Graphics.VCENTER);
        break;
      }
      case 4: {
        this.hurtEffect.setRegion(x + this.game.tiaoOffset[1][0], y + this.baseY2 - this.game.tiaoFramePos[0][3], this.game.tiaoFramePos[0][2], this.game.tiaoFramePos[0][3] - this.baseY2, Graphics.HCENTER | Graphics.VCENTER);
        break;
      }
      case 5: {
        this.hurtEffect.setRegion(x + this.game.hengOffset[1][8], y + this.baseY2 - this.game.hengFramePos[8][3], this.game.hengFramePos[8][2], this.game.hengFramePos[8][3] - this.baseY2, Graphics.HCENTER | Graphics.VCENTER);
        break;
      }
      case 6: {
        this.hurtEffect.setRegion(x + this.game.haOffset[1][8], y + this.baseY2 - this.game.haFramePos[8][3], this.game.haFramePos[8][2], this.game.haFramePos[8][3] - this.baseY2, Graphics.HCENTER | Graphics.VCENTER);
        break;
      }
      case 7: {
        this.hurtEffect.setRegion(x + this.game.snakeOffset[1][6], y + this.baseY2 - this.game.snakeFramePos[6][3], this.game.snakeFramePos[6][2], this.game.snakeFramePos[6][3] - this.baseY2, Graphics.HCENTER | Graphics.VCENTER);
        break;
      }
      case 8: {
        this.hurtEffect.setRegion(x + this.game.robbitOffset[1][5], y + this.baseY2 - this.game.robbitFramePos[5][3], this.game.robbitFramePos[5][2], this.game.robbitFramePos[5][3] - this.baseY2, Graphics.HCENTER | Graphics.VCENTER);
        break;
      }
      case 9: {
        this.hurtEffect.setRegion(x + this.game.monkeyKingOffset[1][3], y + this.baseY2 - this.game.monkeyKingFramePos[3][3], this.game.monkeyKingFramePos[3][2], this.game.monkeyKingFramePos[3][3] - this.baseY2, Graphics.HCENTER | Graphics.VCENTER);
        break;
      }
    }
    // stunned is cleared only after the region has been rebuilt.
    this.stunned = false;
  }

    // Draws the shadow, the current character sprite, the alert effect, the health bar and the overlay.
    protected final void drawFrame(Graphics g) {
        // state picks one of ten character sets, 0 to 9. Each set has its own image, mirrored
        // image, offset table, framePos table, shadow nudge and alert trigger frame. Any other state
        // draws no shadow, sprite or alert, but still reaches the bar and overlay below.
        switch (state) {
            case 0:
                // The shadow is drawn first, so the character sprite, alert, bar and overlay all
                // paint over it. Anchor 3 is Graphics.HCENTER | Graphics.VCENTER, so the given
                // point is the shadow's centre. Each state uses its own constant x and y nudge. This
                // state alone leaves baseY2 out of the shadow's y.
                g.drawImage(game.hero.shadowNormal, 19 + posX + game.offsetX, -2 + posY + game.offsetY,
                             3);
                // When hidden is true the character sprite is skipped, but the shadow and the alert
                // still draw.
                if (!hidden) {
                    // facing 0 draws from the unmirrored sheet. The x adds the state's offset
                    // table at [facing][frame], so that table holds a row per facing value and a
                    // column per frame. framePos must have a row, with at least four entries, for
                    // every frame this state can reach.
                    if (facing == 0) {
                        // The last argument, 36, equals Graphics.BOTTOM | Graphics.LEFT in MIDP.
                        GraphicsUtil.drawImageAnchored(g, game.windyImage,
                                     posX + game.windyOffset[facing][frame] + game.offsetX,
                                     posY + baseY2 + game.offsetY,
                                     game.windyFramePos[frame][0],
                                     game.windyFramePos[frame][1],
                                     game.windyFramePos[frame][2],
                                     game.windyFramePos[frame][3],
                                     36);
                    } else {
                        // Any nonzero facing draws the mirrored sheet. It passes the sheet's full
                        // width and height with the same framePos entries the unmirrored branch
                        // uses, so one framePos table serves both sheets; only the offset row
                        // changes with facing.
                        GraphicsUtil.drawImageClipped(g,
                                               game.windyMirrorImage,
                                               posX + game.windyOffset[facing][frame] + game.offsetX,
                                               posY + baseY2 + game.offsetY,
                                               game.windyMirrorImage.getWidth(),
                                               game.windyMirrorImage.getHeight(),
                                               game.windyFramePos[frame][0],
                                               game.windyFramePos[frame][1],
                                               game.windyFramePos[frame][2],
                                               game.windyFramePos[frame][3],
                                               36);
                    }
                }
                // The alert shows only in mode 6, and only while frame equals a trigger value that
                // differs by state. The triggers are 3 here, 4 for state 1, 7 for state 2, 5 for
                // states 3 and 8, 0 for state 4, 8 for states 5 and 6, 6 for state 7, and 3 for
                // state 9. It is drawn whether or not hidden hides the character sprite.
                if (mode == 6 && frame == 3) {
                    // The alert plays on actionTick as a 30-step timeline. Tick 0 draws alert
                    // frame 1, ticks 1-2 frame 2, ticks 3-4 frame 3, and ticks 5-21 hold frame 4.
                    // It then steps back: 22-23 frame 3, 24-25 frame 2, 26-27 frame 1, and 28-29
                    // frame 0. Any other tick, including negatives and 30 or more, draws nothing.
                    // The x is posX + 28 with no facing offset, so the alert lands at the same
                    // spot for either facing. game.offsetX and game.offsetY go in as separate
                    // arguments rather than being added here. The same timeline is repeated for
                    // every state below.
                    switch (actionTick) {
                        case 0:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 1);
                            break;
                        case 1:
                        case 2:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 2);
                            break;
                        case 3:
                        case 4:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 3);
                            break;
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                            // During the hold, x jitters by one pixel: odd ticks add 1 (tick 7
                            // gives posX + 29) and even ticks add 0 (tick 8 gives posX + 28).
                            // actionTick % 2 cannot be negative here, since only ticks 5 to 21
                            // reach this case.
                            game.alertEffect.drawFrame(g, posX + 28 + actionTick % 2, posY + baseY2,
                                  game.offsetX, game.offsetY, 4);
                            break;
                        case 22:
                        case 23:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 3);
                            break;
                        case 24:
                        case 25:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 2);
                            break;
                        case 26:
                        case 27:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 1);
                            break;
                        case 28:
                        case 29:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 0);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 1:
                g.drawImage(game.hero.shadowNormal, 15 + posX + game.offsetX, -5 + posY + baseY2 + game.offsetY,
                             3);
                if (!hidden) {
                    if (facing == 0) {
                        GraphicsUtil.drawImageAnchored(g, game.monkeyImage,
                                     posX + game.monkeyOffset[facing][frame] + game.offsetX,
                                     posY + baseY2 + game.offsetY,
                                     game.monkeyFramePos[frame][0],
                                     game.monkeyFramePos[frame][1],
                                     game.monkeyFramePos[frame][2],
                                     game.monkeyFramePos[frame][3],
                                     36);
                    } else {
                        GraphicsUtil.drawImageClipped(g,
                                               game.monkeyMirrorImage,
                                               posX + game.monkeyOffset[facing][frame] + game.offsetX,
                                               posY + baseY2 + game.offsetY,
                                               game.monkeyMirrorImage.getWidth(),
                                               game.monkeyMirrorImage.getHeight(),
                                               game.monkeyFramePos[frame][0],
                                               game.monkeyFramePos[frame][1],
                                               game.monkeyFramePos[frame][2],
                                               game.monkeyFramePos[frame][3],
                                               36);
                    }
                }
                if (mode == 6 && frame == 4) {
                    switch (actionTick) {
                        case 0:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 1);
                            break;
                        case 1:
                        case 2:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 2);
                            break;
                        case 3:
                        case 4:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 3);
                            break;
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                            game.alertEffect.drawFrame(g, posX + 28 + actionTick % 2, posY + baseY2,
                                  game.offsetX, game.offsetY, 4);
                            break;
                        case 22:
                        case 23:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 3);
                            break;
                        case 24:
                        case 25:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 2);
                            break;
                        case 26:
                        case 27:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 1);
                            break;
                        case 28:
                        case 29:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 0);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 2:
                g.drawImage(game.hero.shadowNormal, 15 + posX + game.offsetX, -28 + posY + baseY2 + game.offsetY,
                             3);
                if (!hidden) {
                    if (facing == 0) {
                        GraphicsUtil.drawImageAnchored(g, game.rainImage,
                                     posX + game.rainOffset[facing][frame] + game.offsetX,
                                     posY + baseY2 + game.offsetY,
                                     game.rainFramePos[frame][0],
                                     game.rainFramePos[frame][1],
                                     game.rainFramePos[frame][2],
                                     game.rainFramePos[frame][3],
                                     36);
                    } else {
                        GraphicsUtil.drawImageClipped(g,
                                               game.rainMirrorImage,
                                               posX + game.rainOffset[facing][frame] + game.offsetX,
                                               posY + baseY2 + game.offsetY,
                                               game.rainMirrorImage.getWidth(),
                                               game.rainMirrorImage.getHeight(),
                                               game.rainFramePos[frame][0],
                                               game.rainFramePos[frame][1],
                                               game.rainFramePos[frame][2],
                                               game.rainFramePos[frame][3],
                                               36);
                    }
                }
                // State 2 draws the same alert timeline 13 pixels higher than every other state.
                if (mode == 6 && frame == 7) {
                    switch (actionTick) {
                        case 0:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2 - 13, game.offsetX,
                                  game.offsetY, 1);
                            break;
                        case 1:
                        case 2:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2 - 13,
                                  game.offsetX, game.offsetY, 2);
                            break;
                        case 3:
                        case 4:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2 - 13,
                                  game.offsetX, game.offsetY, 3);
                            break;
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                            game.alertEffect.drawFrame(g, posX + 28 + actionTick % 2,
                                  posY + baseY2 - 13, game.offsetX, game.offsetY, 4);
                            break;
                        case 22:
                        case 23:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2 - 13,
                                  game.offsetX, game.offsetY, 3);
                            break;
                        case 24:
                        case 25:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2 - 13,
                                  game.offsetX, game.offsetY, 2);
                            break;
                        case 26:
                        case 27:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2 - 13,
                                  game.offsetX, game.offsetY, 1);
                            break;
                        case 28:
                        case 29:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2 - 13,
                                  game.offsetX, game.offsetY, 0);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 3:
                g.drawImage(game.hero.shadowNormal, 15 + posX + game.offsetX, -10 + posY + baseY2 + game.offsetY,
                             3);
                if (!hidden) {
                    if (facing == 0) {
                        GraphicsUtil.drawImageAnchored(g, game.shunImage,
                                     posX + game.shunOffset[facing][frame] + game.offsetX,
                                     posY + baseY2 + game.offsetY,
                                     game.shunFramePos[frame][0],
                                     game.shunFramePos[frame][1],
                                     game.shunFramePos[frame][2],
                                     game.shunFramePos[frame][3],
                                     36);
                    } else {
                        GraphicsUtil.drawImageClipped(g,
                                               game.shunMirrorImage,
                                               posX + game.shunOffset[facing][frame] + game.offsetX,
                                               posY + baseY2 + game.offsetY,
                                               game.shunMirrorImage.getWidth(),
                                               game.shunMirrorImage.getHeight(),
                                               game.shunFramePos[frame][0],
                                               game.shunFramePos[frame][1],
                                               game.shunFramePos[frame][2],
                                               game.shunFramePos[frame][3],
                                               36);
                    }
                }
                if (mode == 6 && frame == 5) {
                    switch (actionTick) {
                        case 0:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 1);
                            break;
                        case 1:
                        case 2:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 2);
                            break;
                        case 3:
                        case 4:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 3);
                            break;
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                            game.alertEffect.drawFrame(g, posX + 28 + actionTick % 2, posY + baseY2,
                                  game.offsetX, game.offsetY, 4);
                            break;
                        case 22:
                        case 23:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 3);
                            break;
                        case 24:
                        case 25:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 2);
                            break;
                        case 26:
                        case 27:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 1);
                            break;
                        case 28:
                        case 29:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 0);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 4:
                g.drawImage(game.hero.shadowNormal, 15 + posX + game.offsetX, -3 + posY + baseY2 + game.offsetY,
                             3);
                if (!hidden) {
                    if (facing == 0) {
                        GraphicsUtil.drawImageAnchored(g, game.tiaoImage,
                                     posX + game.tiaoOffset[facing][frame] + game.offsetX,
                                     posY + baseY2 + game.offsetY,
                                     game.tiaoFramePos[frame][0],
                                     game.tiaoFramePos[frame][1],
                                     game.tiaoFramePos[frame][2],
                                     game.tiaoFramePos[frame][3],
                                     36);
                    } else {
                        GraphicsUtil.drawImageClipped(g,
                                               game.tiaoMirrorImage,
                                               posX + game.tiaoOffset[facing][frame] + game.offsetX,
                                               posY + baseY2 + game.offsetY,
                                               game.tiaoMirrorImage.getWidth(),
                                               game.tiaoMirrorImage.getHeight(),
                                               game.tiaoFramePos[frame][0],
                                               game.tiaoFramePos[frame][1],
                                               game.tiaoFramePos[frame][2],
                                               game.tiaoFramePos[frame][3],
                                               36);
                    }
                }
                if (mode == 6 && frame == 0) {
                    switch (actionTick) {
                        case 0:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 1);
                            break;
                        case 1:
                        case 2:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 2);
                            break;
                        case 3:
                        case 4:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 3);
                            break;
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                            game.alertEffect.drawFrame(g, posX + 28 + actionTick % 2, posY + baseY2,
                                  game.offsetX, game.offsetY, 4);
                            break;
                        case 22:
                        case 23:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 3);
                            break;
                        case 24:
                        case 25:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 2);
                            break;
                        case 26:
                        case 27:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 1);
                            break;
                        case 28:
                        case 29:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 0);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 5:
                g.drawImage(game.hero.shadowNormal, 15 + posX + game.offsetX, -6 + posY + baseY2 + game.offsetY,
                             3);
                if (!hidden) {
                    if (facing == 0) {
                        GraphicsUtil.drawImageAnchored(g, game.hengImage,
                                     posX + game.hengOffset[facing][frame] + game.offsetX,
                                     posY + baseY2 + game.offsetY,
                                     game.hengFramePos[frame][0],
                                     game.hengFramePos[frame][1],
                                     game.hengFramePos[frame][2],
                                     game.hengFramePos[frame][3],
                                     36);
                    } else {
                        GraphicsUtil.drawImageClipped(g,
                                               game.hengMirrorImage,
                                               posX + game.hengOffset[facing][frame] + game.offsetX,
                                               posY + baseY2 + game.offsetY,
                                               game.hengMirrorImage.getWidth(),
                                               game.hengMirrorImage.getHeight(),
                                               game.hengFramePos[frame][0],
                                               game.hengFramePos[frame][1],
                                               game.hengFramePos[frame][2],
                                               game.hengFramePos[frame][3],
                                               36);
                    }
                }
                if (mode == 6 && frame == 8) {
                    switch (actionTick) {
                        case 0:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 1);
                            break;
                        case 1:
                        case 2:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 2);
                            break;
                        case 3:
                        case 4:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 3);
                            break;
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                            game.alertEffect.drawFrame(g, posX + 28 + actionTick % 2, posY + baseY2,
                                  game.offsetX, game.offsetY, 4);
                            break;
                        case 22:
                        case 23:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 3);
                            break;
                        case 24:
                        case 25:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 2);
                            break;
                        case 26:
                        case 27:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 1);
                            break;
                        case 28:
                        case 29:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 0);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 6:
                g.drawImage(game.hero.shadowNormal, 15 + posX + game.offsetX, -6 + posY + baseY2 + game.offsetY,
                             3);
                if (!hidden) {
                    if (facing == 0) {
                        GraphicsUtil.drawImageAnchored(g, game.haImage,
                                     posX + game.haOffset[facing][frame] + game.offsetX,
                                     posY + baseY2 + game.offsetY,
                                     game.haFramePos[frame][0],
                                     game.haFramePos[frame][1],
                                     game.haFramePos[frame][2],
                                     game.haFramePos[frame][3],
                                     36);
                    } else {
                        GraphicsUtil.drawImageClipped(g,
                                               game.haMirrorImage,
                                               posX + game.haOffset[facing][frame] + game.offsetX,
                                               posY + baseY2 + game.offsetY,
                                               game.haMirrorImage.getWidth(),
                                               game.haMirrorImage.getHeight(),
                                               game.haFramePos[frame][0],
                                               game.haFramePos[frame][1],
                                               game.haFramePos[frame][2],
                                               game.haFramePos[frame][3],
                                               36);
                    }
                }
                if (mode == 6 && frame == 8) {
                    switch (actionTick) {
                        case 0:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 1);
                            break;
                        case 1:
                        case 2:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 2);
                            break;
                        case 3:
                        case 4:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 3);
                            break;
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                            game.alertEffect.drawFrame(g, posX + 28 + actionTick % 2, posY + baseY2,
                                  game.offsetX, game.offsetY, 4);
                            break;
                        case 22:
                        case 23:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 3);
                            break;
                        case 24:
                        case 25:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 2);
                            break;
                        case 26:
                        case 27:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 1);
                            break;
                        case 28:
                        case 29:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 0);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 7:
                // In mode 5 this state blinks: shadow and sprite draw only on odd frameTick values,
                // and not at all while paused. In any other mode they draw on every call, paused
                // or not. A negative odd frameTick also counts as odd, since -1 % 2 is -1, which
                // is not 0.
                if (mode != 5) {
                    g.drawImage(game.hero.shadowNormal, 15 + posX + game.offsetX, -1 + posY + baseY2 + game.offsetY,
                                 3);
                    if (!hidden) {
                        if (facing == 0) {
                            GraphicsUtil.drawImageAnchored(g, game.snakeImage,
                                         posX + game.snakeOffset[facing][frame] + game.offsetX,
                                         posY + baseY2 + game.offsetY,
                                         game.snakeFramePos[frame][0],
                                         game.snakeFramePos[frame][1],
                                         game.snakeFramePos[frame][2],
                                         game.snakeFramePos[frame][3],
                                         36);
                        } else {
                            GraphicsUtil.drawImageClipped(g,
                                                   game.snakeMirrorImage,
                                                   posX + game.snakeOffset[facing][frame] + game.offsetX,
                                                   posY + baseY2 + game.offsetY,
                                                   game.snakeMirrorImage.getWidth(),
                                                   game.snakeMirrorImage.getHeight(),
                                                   game.snakeFramePos[frame][0],
                                                   game.snakeFramePos[frame][1],
                                                   game.snakeFramePos[frame][2],
                                                   game.snakeFramePos[frame][3],
                                                   36);
                        }
                    }
                } else if (frameTick % 2 != 0 && !paused) {
                    g.drawImage(game.hero.shadowNormal, 15 + posX + game.offsetX, -1 + posY + baseY2 + game.offsetY,
                                 3);
                    if (!hidden) {
                        if (facing == 0) {
                            GraphicsUtil.drawImageAnchored(g, game.snakeImage,
                                         posX + game.snakeOffset[facing][frame] + game.offsetX,
                                         posY + baseY2 + game.offsetY,
                                         game.snakeFramePos[frame][0],
                                         game.snakeFramePos[frame][1],
                                         game.snakeFramePos[frame][2],
                                         game.snakeFramePos[frame][3],
                                         36);
                        } else {
                            GraphicsUtil.drawImageClipped(g,
                                                   game.snakeMirrorImage,
                                                   posX + game.snakeOffset[facing][frame] + game.offsetX,
                                                   posY + baseY2 + game.offsetY,
                                                   game.snakeMirrorImage.getWidth(),
                                                   game.snakeMirrorImage.getHeight(),
                                                   game.snakeFramePos[frame][0],
                                                   game.snakeFramePos[frame][1],
                                                   game.snakeFramePos[frame][2],
                                                   game.snakeFramePos[frame][3],
                                                   36);
                        }
                    }
                }
                if (mode == 6 && frame == 6) {
                    switch (actionTick) {
                        case 0:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 1);
                            break;
                        case 1:
                        case 2:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 2);
                            break;
                        case 3:
                        case 4:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 3);
                            break;
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                            game.alertEffect.drawFrame(g, posX + 28 + actionTick % 2, posY + baseY2,
                                  game.offsetX, game.offsetY, 4);
                            break;
                        case 22:
                        case 23:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 3);
                            break;
                        case 24:
                        case 25:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 2);
                            break;
                        case 26:
                        case 27:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 1);
                            break;
                        case 28:
                        case 29:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 0);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 8:
                g.drawImage(game.hero.shadowNormal, 12 + posX + game.offsetX, -1 + posY + baseY2 + game.offsetY,
                             3);
                if (!hidden) {
                    if (facing == 0) {
                        GraphicsUtil.drawImageAnchored(g, game.robbitImage,
                                     posX + game.robbitOffset[facing][frame] + game.offsetX,
                                     posY + baseY2 + game.offsetY,
                                     game.robbitFramePos[frame][0],
                                     game.robbitFramePos[frame][1],
                                     game.robbitFramePos[frame][2],
                                     game.robbitFramePos[frame][3],
                                     36);
                    } else {
                        GraphicsUtil.drawImageClipped(g,
                                               game.robbitMirrorImage,
                                               posX + game.robbitOffset[facing][frame] + game.offsetX,
                                               posY + baseY2 + game.offsetY,
                                               game.robbitMirrorImage.getWidth(),
                                               game.robbitMirrorImage.getHeight(),
                                               game.robbitFramePos[frame][0],
                                               game.robbitFramePos[frame][1],
                                               game.robbitFramePos[frame][2],
                                               game.robbitFramePos[frame][3],
                                               36);
                    }
                }
                if (mode == 6 && frame == 5) {
                    switch (actionTick) {
                        case 0:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 1);
                            break;
                        case 1:
                        case 2:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 2);
                            break;
                        case 3:
                        case 4:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 3);
                            break;
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                            game.alertEffect.drawFrame(g, posX + 28 + actionTick % 2, posY + baseY2,
                                  game.offsetX, game.offsetY, 4);
                            break;
                        case 22:
                        case 23:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 3);
                            break;
                        case 24:
                        case 25:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 2);
                            break;
                        case 26:
                        case 27:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 1);
                            break;
                        case 28:
                        case 29:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 0);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 9:
                g.drawImage(game.hero.shadowNormal, 12 + posX + game.offsetX, -14 + posY + baseY2 + game.offsetY,
                             3);
                if (!hidden) {
                    if (facing == 0) {
                        GraphicsUtil.drawImageAnchored(g, game.monkeyKingImage,
                                     posX + game.monkeyKingOffset[facing][frame] + game.offsetX,
                                     posY + baseY2 + game.offsetY,
                                     game.monkeyKingFramePos[frame][0],
                                     game.monkeyKingFramePos[frame][1],
                                     game.monkeyKingFramePos[frame][2],
                                     game.monkeyKingFramePos[frame][3],
                                     36);
                    } else {
                        GraphicsUtil.drawImageClipped(g,
                                               game.monkeyKingMirrorImage,
                                               posX + game.monkeyKingOffset[facing][frame] + game.offsetX,
                                               posY + baseY2 + game.offsetY,
                                               game.monkeyKingMirrorImage.getWidth(),
                                               game.monkeyKingMirrorImage.getHeight(),
                                               game.monkeyKingFramePos[frame][0],
                                               game.monkeyKingFramePos[frame][1],
                                               game.monkeyKingFramePos[frame][2],
                                               game.monkeyKingFramePos[frame][3],
                                               36);
                    }
                }
                if (mode == 6 && frame == 3) {
                    switch (actionTick) {
                        case 0:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 1);
                            break;
                        case 1:
                        case 2:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 2);
                            break;
                        case 3:
                        case 4:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 3);
                            break;
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                            game.alertEffect.drawFrame(g, posX + 28 + actionTick % 2, posY + baseY2,
                                  game.offsetX, game.offsetY, 4);
                            break;
                        case 22:
                        case 23:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 3);
                            break;
                        case 24:
                        case 25:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 2);
                            break;
                        case 26:
                        case 27:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 1);
                            break;
                        case 28:
                        case 29:
                            game.alertEffect.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 0);
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
        // dx is one fixed entry from row 1 of the current state's offset table, the row a facing
        // of 1 reads, so it is the same whatever facing is. Half of it shifts the bar's left edge:
        // a windyOffset[1][9] of 20 starts the bar at posX + 10. Each table needs at least the
        // column read here. A state outside 0 to 9 keeps dx at 0, so the bar starts at posX.
        int dx = 0;
        switch (state) {
            case 0:
                dx = game.windyOffset[1][9];
                break;
            case 1:
                dx = game.monkeyOffset[1][2];
                break;
            case 2:
                dx = game.rainOffset[1][11];
                break;
            case 3:
                dx = game.shunOffset[1][10];
                break;
            case 4:
                dx = game.tiaoOffset[1][8];
                break;
            case 5:
                dx = game.hengOffset[1][3];
                break;
            case 6:
                dx = game.haOffset[1][3];
                break;
            case 7:
                dx = game.snakeOffset[1][0];
                break;
            case 8:
                dx = game.robbitOffset[1][0];
                break;
            case 9:
                dx = game.monkeyKingOffset[1][0];
                break;
            default:
                break;
        }
        // The bar shows only in modes 0 and 3, only when not paused, and only when hitHeight is
        // above 10. hitHeight also lifts the bar, whose top sits hitHeight + 7 pixels above posY +
        // baseY2. Unlike the sprites and the alert, the bar leaves out game.offsetX and
        // game.offsetY.
        if ((mode == 0 || mode == 3) && !paused && hitHeight > 10) {
            g.setColor(0 << 16 | 51 << 8 | 153);
            g.fillRect(posX + dx / 2, posY + baseY2 - hitHeight - 7, 50, 5);
            g.setColor(255 << 16 | 255 << 8 | 255);
            // MIDP drawRect covers width + 1 by height + 1 pixels, so this outline spans 51 by 6
            // around the 50 by 5 blue fill. It must come after the fill, or the fill would paint
            // over its top and left edges.
            g.drawRect(posX + dx / 2, posY + baseY2 - hitHeight - 7, 50, 5);
            g.setColor(255 << 16 | 0 << 8 | 0);
            // Red width is 49 * damageTaken / hp, multiplied before dividing so integer division
            // keeps precision: hp 100 and damageTaken 30 give 1470 / 100 = 14 pixels, where 49 *
            // (30 / 100) would give 0. hp must not be zero whenever the bar can show, or the
            // division throws ArithmeticException. damageTaken is the remaining HP, so the red
            // shrinks as the enemy is hurt and is gone at 0. It starts one pixel in from the
            // frame's x and y and is 4 high, so it sits inside the outline.
            g.fillRect(posX + dx / 2 + 1, posY + baseY2 - hitHeight + 1 - 7,
                    49 * damageTaken / hp, 4);
        }
        // The overlay paints last, so it lies over everything else. It paints only while stunned is
        // set, and hurtEffect must be non-null then.
        if (stunned) {
            hurtEffect.paint(g);
        }
    }

    // Draws the shadow and the current frame of the selected character when it is on screen;
    // facing 0 uses the plain sheet, any other facing the mirrored one.
    protected final void paintSprite(Graphics g) {
        // While paused, neither the shadow nor the sprite is drawn.
        if (!paused) {
            // state picks one of ten character sheets. Every case repeats the same test and draw
            // calls, and only the tables and the shadow offsets differ, so a change to the pattern
            // has to be made in all ten cases.
            switch (this.state) {
                case 0:
                    // A sprite is drawn only if its frame-adjusted x is at least -50, so one
                    // partly past the left edge still shows. For example posX 30, frame offset -10
                    // and offsetX -65 give -45 and it is drawn, while offsetX -75 gives -55 and it
                    // is skipped. The y test uses posY + baseY2 with no per-frame offset and no
                    // margin above 0.
                    if (posX + game.windyOffset[facing][frame] + game.offsetX >= -50 && posX + game.windyOffset[facing][frame] + game.offsetX < GameConstants.screenHeight && posY + baseY2 + game.offsetY > 0 && posY + baseY2 + game.offsetY < GameConstants.screenWidth + 50) {
                        // The shadow is drawn before the sprite so the sprite covers it. Anchor 3
                        // is Graphics.HCENTER | Graphics.VCENTER, so the shadow is centred on this
                        // point. Its x leaves out the per-frame offset, so the shadow stays still
                        // while the frame shifts: posX 100 with offsetX -20 centres it at x 99.
                        g.drawImage(game.hero.shadowNormal, posX + 19 + game.offsetX, posY + baseY2 - 2 + game.offsetY, 3);
                        if (facing == 0) {
                            // 36 equals Graphics.BOTTOM | Graphics.LEFT. The offset table is
                            // indexed by facing and frame, but the frame rectangle row is indexed
                            // by frame alone, so both facings share it.
                            GraphicsUtil.drawImageAnchored(g, game.windyImage, posX + game.windyOffset[facing][frame] + game.offsetX, posY + baseY2 + game.offsetY, game.windyFramePos[frame][0], game.windyFramePos[frame][1], game.windyFramePos[frame][2], game.windyFramePos[frame][3], 36);
                        } else {
                            // The mirrored sheet reads the same windyFramePos row as the plain
                            // sheet. Its full width and height are passed along with that row.
                            GraphicsUtil.drawImageClipped(g, game.windyMirrorImage, posX + game.windyOffset[facing][frame] + game.offsetX, posY + baseY2 + game.offsetY, game.windyMirrorImage.getWidth(), game.windyMirrorImage.getHeight(), game.windyFramePos[frame][0], game.windyFramePos[frame][1], game.windyFramePos[frame][2], game.windyFramePos[frame][3], 36);
                        }
                    }
                    break;
                case 1:
                    if (posX + game.monkeyOffset[facing][frame] + game.offsetX >= -50 && posX + game.monkeyOffset[facing][frame] + game.offsetX < GameConstants.screenHeight && posY + baseY2 + game.offsetY > 0 && posY + baseY2 + game.offsetY < GameConstants.screenWidth + 50) {
                        g.drawImage(game.hero.shadowNormal, posX + 15 + game.offsetX, posY + baseY2 - 5 + game.offsetY, 3);
                        if (facing == 0) {
                            GraphicsUtil.drawImageAnchored(g, game.monkeyImage, posX + game.monkeyOffset[facing][frame] + game.offsetX, posY + baseY2 + game.offsetY, game.monkeyFramePos[frame][0], game.monkeyFramePos[frame][1], game.monkeyFramePos[frame][2], game.monkeyFramePos[frame][3], 36);
                        } else {
                            GraphicsUtil.drawImageClipped(g, game.monkeyMirrorImage, posX + game.monkeyOffset[facing][frame] + game.offsetX, posY + baseY2 + game.offsetY, game.monkeyMirrorImage.getWidth(), game.monkeyMirrorImage.getHeight(), game.monkeyFramePos[frame][0], game.monkeyFramePos[frame][1], game.monkeyFramePos[frame][2], game.monkeyFramePos[frame][3], 36);
                        }
                    }
                    break;
                case 2:
                    if (posX + game.rainOffset[facing][frame] + game.offsetX >= -50 && posX + game.rainOffset[facing][frame] + game.offsetX < GameConstants.screenHeight && posY + baseY2 + game.offsetY > 0 && posY + baseY2 + game.offsetY < GameConstants.screenWidth + 50) {
                        // This shadow sits 28 pixels above the baseline, the largest lift of the
                        // ten states. The others lift it between 1 and 14.
                        g.drawImage(game.hero.shadowNormal, posX + 15 + game.offsetX, posY + baseY2 - 28 + game.offsetY, 3);
                        if (facing == 0) {
                            GraphicsUtil.drawImageAnchored(g, game.rainImage, posX + game.rainOffset[facing][frame] + game.offsetX, posY + baseY2 + game.offsetY, game.rainFramePos[frame][0], game.rainFramePos[frame][1], game.rainFramePos[frame][2], game.rainFramePos[frame][3], 36);
                        } else {
                            GraphicsUtil.drawImageClipped(g, game.rainMirrorImage, posX + game.rainOffset[facing][frame] + game.offsetX, posY + baseY2 + game.offsetY, game.rainMirrorImage.getWidth(), game.rainMirrorImage.getHeight(), game.rainFramePos[frame][0], game.rainFramePos[frame][1], game.rainFramePos[frame][2], game.rainFramePos[frame][3], 36);
                        }
                    }
                    break;
                case 3:
                    if (posX + game.shunOffset[facing][frame] + game.offsetX >= -50 && posX + game.shunOffset[facing][frame] + game.offsetX < GameConstants.screenHeight && posY + baseY2 + game.offsetY > 0 && posY + baseY2 + game.offsetY < GameConstants.screenWidth + 50) {
                        g.drawImage(game.hero.shadowNormal, posX + 15 + game.offsetX, posY + baseY2 - 10 + game.offsetY, 3);
                        if (facing == 0) {
                            GraphicsUtil.drawImageAnchored(g, game.shunImage, posX + game.shunOffset[facing][frame] + game.offsetX, posY + baseY2 + game.offsetY, game.shunFramePos[frame][0], game.shunFramePos[frame][1], game.shunFramePos[frame][2], game.shunFramePos[frame][3], 36);
                        } else {
                            GraphicsUtil.drawImageClipped(g, game.shunMirrorImage, posX + game.shunOffset[facing][frame] + game.offsetX, posY + baseY2 + game.offsetY, game.shunMirrorImage.getWidth(), game.shunMirrorImage.getHeight(), game.shunFramePos[frame][0], game.shunFramePos[frame][1], game.shunFramePos[frame][2], game.shunFramePos[frame][3], 36);
                        }
                    }
                    break;
                case 4:
                    if (posX + game.tiaoOffset[facing][frame] + game.offsetX >= -50 && posX + game.tiaoOffset[facing][frame] + game.offsetX < GameConstants.screenHeight && posY + baseY2 + game.offsetY > 0 && posY + baseY2 + game.offsetY < GameConstants.screenWidth + 50) {
                        g.drawImage(game.hero.shadowNormal, posX + 15 + game.offsetX, posY + baseY2 - 3 + game.offsetY, 3);
                        if (facing == 0) {
                            GraphicsUtil.drawImageAnchored(g, game.tiaoImage, posX + game.tiaoOffset[facing][frame] + game.offsetX, posY + baseY2 + game.offsetY, game.tiaoFramePos[frame][0], game.tiaoFramePos[frame][1], game.tiaoFramePos[frame][2], game.tiaoFramePos[frame][3], 36);
                        } else {
                            GraphicsUtil.drawImageClipped(g, game.tiaoMirrorImage, posX + game.tiaoOffset[facing][frame] + game.offsetX, posY + baseY2 + game.offsetY, game.tiaoMirrorImage.getWidth(), game.tiaoMirrorImage.getHeight(), game.tiaoFramePos[frame][0], game.tiaoFramePos[frame][1], game.tiaoFramePos[frame][2], game.tiaoFramePos[frame][3], 36);
                        }
                    }
                    break;
                case 5:
                    if (posX + game.hengOffset[facing][frame] + game.offsetX >= -50 && posX + game.hengOffset[facing][frame] + game.offsetX < GameConstants.screenHeight && posY + baseY2 + game.offsetY > 0 && posY + baseY2 + game.offsetY < GameConstants.screenWidth + 50) {
                        g.drawImage(game.hero.shadowNormal, posX + 15 + game.offsetX, posY + baseY2 - 6 + game.offsetY, 3);
                        if (facing == 0) {
                            GraphicsUtil.drawImageAnchored(g, game.hengImage, posX + game.hengOffset[facing][frame] + game.offsetX, posY + baseY2 + game.offsetY, game.hengFramePos[frame][0], game.hengFramePos[frame][1], game.hengFramePos[frame][2], game.hengFramePos[frame][3], 36);
                        } else {
                            GraphicsUtil.drawImageClipped(g, game.hengMirrorImage, posX + game.hengOffset[facing][frame] + game.offsetX, posY + baseY2 + game.offsetY, game.hengMirrorImage.getWidth(), game.hengMirrorImage.getHeight(), game.hengFramePos[frame][0], game.hengFramePos[frame][1], game.hengFramePos[frame][2], game.hengFramePos[frame][3], 36);
                        }
                    }
                    break;
                case 6:
                    if (posX + game.haOffset[facing][frame] + game.offsetX >= -50 && posX + game.haOffset[facing][frame] + game.offsetX < GameConstants.screenHeight && posY + baseY2 + game.offsetY > 0 && posY + baseY2 + game.offsetY < GameConstants.screenWidth + 50) {
                        g.drawImage(game.hero.shadowNormal, posX + 15 + game.offsetX, posY + baseY2 - 6 + game.offsetY, 3);
                        if (facing == 0) {
                            GraphicsUtil.drawImageAnchored(g, game.haImage, posX + game.haOffset[facing][frame] + game.offsetX, posY + baseY2 + game.offsetY, game.haFramePos[frame][0], game.haFramePos[frame][1], game.haFramePos[frame][2], game.haFramePos[frame][3], 36);
                        } else {
                            GraphicsUtil.drawImageClipped(g, game.haMirrorImage, posX + game.haOffset[facing][frame] + game.offsetX, posY + baseY2 + game.offsetY, game.haMirrorImage.getWidth(), game.haMirrorImage.getHeight(), game.haFramePos[frame][0], game.haFramePos[frame][1], game.haFramePos[frame][2], game.haFramePos[frame][3], 36);
                        }
                    }
                    break;
                case 7:
                    if (posX + game.snakeOffset[facing][frame] + game.offsetX >= -50 && posX + game.snakeOffset[facing][frame] + game.offsetX < GameConstants.screenHeight && posY + baseY2 + game.offsetY > 0 && posY + baseY2 + game.offsetY < GameConstants.screenWidth + 50) {
                        g.drawImage(game.hero.shadowNormal, posX + 15 + game.offsetX, posY + baseY2 - 1 + game.offsetY, 3);
                        if (facing == 0) {
                            GraphicsUtil.drawImageAnchored(g, game.snakeImage, posX + game.snakeOffset[facing][frame] + game.offsetX, posY + baseY2 + game.offsetY, game.snakeFramePos[frame][0], game.snakeFramePos[frame][1], game.snakeFramePos[frame][2], game.snakeFramePos[frame][3], 36);
                        } else {
                            GraphicsUtil.drawImageClipped(g, game.snakeMirrorImage, posX + game.snakeOffset[facing][frame] + game.offsetX, posY + baseY2 + game.offsetY, game.snakeMirrorImage.getWidth(), game.snakeMirrorImage.getHeight(), game.snakeFramePos[frame][0], game.snakeFramePos[frame][1], game.snakeFramePos[frame][2], game.snakeFramePos[frame][3], 36);
                        }
                    }
                    break;
                case 8:
                    if (posX + game.robbitOffset[facing][frame] + game.offsetX >= -50 && posX + game.robbitOffset[facing][frame] + game.offsetX < GameConstants.screenHeight && posY + baseY2 + game.offsetY > 0 && posY + baseY2 + game.offsetY < GameConstants.screenWidth + 50) {
                        // States 8 and 9 centre the shadow 12 pixels right of posX. State 0 uses
                        // 19 and the rest use 15.
                        g.drawImage(game.hero.shadowNormal, posX + 12 + game.offsetX, posY + baseY2 - 1 + game.offsetY, 3);
                        if (facing == 0) {
                            GraphicsUtil.drawImageAnchored(g, game.robbitImage, posX + game.robbitOffset[facing][frame] + game.offsetX, posY + baseY2 + game.offsetY, game.robbitFramePos[frame][0], game.robbitFramePos[frame][1], game.robbitFramePos[frame][2], game.robbitFramePos[frame][3], 36);
                        } else {
                            GraphicsUtil.drawImageClipped(g, game.robbitMirrorImage, posX + game.robbitOffset[facing][frame] + game.offsetX, posY + baseY2 + game.offsetY, game.robbitMirrorImage.getWidth(), game.robbitMirrorImage.getHeight(), game.robbitFramePos[frame][0], game.robbitFramePos[frame][1], game.robbitFramePos[frame][2], game.robbitFramePos[frame][3], 36);
                        }
                    }
                    break;
                case 9:
                    if (posX + game.monkeyKingOffset[facing][frame] + game.offsetX >= -50 && posX + game.monkeyKingOffset[facing][frame] + game.offsetX < GameConstants.screenHeight && posY + baseY2 + game.offsetY > 0 && posY + baseY2 + game.offsetY < GameConstants.screenWidth + 50) {
                        g.drawImage(game.hero.shadowNormal, posX + 12 + game.offsetX, posY + baseY2 - 14 + game.offsetY, 3);
                        if (facing == 0) {
                            GraphicsUtil.drawImageAnchored(g, game.monkeyKingImage, posX + game.monkeyKingOffset[facing][frame] + game.offsetX, posY + baseY2 + game.offsetY, game.monkeyKingFramePos[frame][0], game.monkeyKingFramePos[frame][1], game.monkeyKingFramePos[frame][2], game.monkeyKingFramePos[frame][3], 36);
                        } else {
                            GraphicsUtil.drawImageClipped(g, game.monkeyKingMirrorImage, posX + game.monkeyKingOffset[facing][frame] + game.offsetX, posY + baseY2 + game.offsetY, game.monkeyKingMirrorImage.getWidth(), game.monkeyKingMirrorImage.getHeight(), game.monkeyKingFramePos[frame][0], game.monkeyKingFramePos[frame][1], game.monkeyKingFramePos[frame][2], game.monkeyKingFramePos[frame][3], 36);
                        }
                    }
                    break;
                // Any state outside 0 to 9 draws nothing.
                default:
                    break;
            }
        }
    }

    /**
     * Picks the enemy's mode and facing from where the hero stands; when the enemy's
     * attack box touches a hero on the same line, the hero may be hit.
     */
    protected final void update() {
        // While paused, nothing is read or written. Facing, mode and the hero's state stay exactly
        // as they were.
        if (!paused) {
            // The value of state selects which per-kind offset and frame tables are read. Cases 0
            // to 9 share the same decision and differ only in those tables. Facing must be a valid
            // first index of the offset table, and frame a valid index of both tables; otherwise
            // the lookup throws ArrayIndexOutOfBoundsException.
            switch (state) {
                case 0:
                    // Only the overlap branch below sets mode 3, and only when the hero is in
                    // state 2 or 11. Nothing in this method clears it. While it holds, the enemy
                    // neither turns nor changes mode here until other code resets mode.
                    if (mode != 3) {
                        // The enemy box takes its x from the offset for the current facing and its
                        // width and height from columns 2 and 3 of the frame row. A facing change
                        // made below therefore moves the box only from the next call on. The final
                        // argument 1 is passed to GraphicsUtil as it stands.
                        if (!GraphicsUtil.isRectOverlapping(posX + game.windyOffset[facing][frame], posY,
                                game.windyFramePos[frame][2], game.windyFramePos[frame][3], game.hero.getAttackX(),
                                game.hero.getPosY(), game.hero.getHitW(), game.hero.getHitH(), 1)) {
                            // This compares horizontal centres, and the division by 2 truncates.
                            // Example: posX 50, offset 10 and width 40 give 80; attackX 60 and
                            // hitW 30 give 75. Since 80 > 75 the hero is on the left and facing 0
                            // may apply. Equal centres fall to the facing 1 branch below.
                            if (posX + game.windyOffset[facing][frame] + game.windyFramePos[frame][2] / 2 > game.hero.getAttackX() + game.hero.getHitW() / 2) {
                                // The enemy turns only inside a window: this expression must be
                                // under 100 in absolute value and the rows within 20 of each
                                // other. With the numbers above it is 50 + 10 - 60 + 15 = 15, so
                                // the enemy turns. Outside the window the old facing is kept.
                                if (Math.abs(posX + game.windyOffset[facing][frame] - game.hero.getAttackX() + game.hero.getHitW() / 2) < 100
                                        && Math.abs(posY - game.hero.getPosY()) < 20) {
                                    facing = 0;
                                }
                                // This is the mode rule while the boxes do not touch. Mode 2 is
                                // sticky; otherwise a zero elapsed2 gives mode 1 and any other
                                // value gives mode 0. Only zero versus nonzero of elapsed2 matters
                                // here.
                                if (elapsed2 == 0) {
                                    if (mode != 2) {
                                        mode = 1;
                                        return;
                                    }
                                    mode = 2;
                                    return;
                                }
                                if (mode != 2) {
                                    mode = 0;
                                    return;
                                }
                                mode = 2;
                                return;
                            }
                            // This mirrors the window check above for a hero at or right of the
                            // enemy's centre, turning to facing 1. The same expression and limits
                            // apply, so a change to one side should be made on both.
                            if (Math.abs(posX + game.windyOffset[facing][frame] - game.hero.getAttackX() + game.hero.getHitW() / 2) < 100
                                    && Math.abs(posY - game.hero.getPosY()) < 20) {
                                facing = 1;
                            }
                            if (elapsed2 == 0) {
                                if (mode != 2) {
                                    mode = 1;
                                    return;
                                }
                                mode = 2;
                                return;
                            }
                            if (mode != 2) {
                                mode = 0;
                                return;
                            }
                            mode = 2;
                            return;
                        }
                        // When the boxes overlap, the enemy turns to the hero with no 100-wide
                        // window, but only if the rows are less than 20 apart. An overlap with a
                        // larger vertical gap falls through to the plain mode rule below.
                        if (Math.abs(posY - game.hero.getPosY()) < 20) {
                            if (posX + game.windyOffset[facing][frame] + game.windyFramePos[frame][2] / 2 > game.hero.getAttackX() + game.hero.getHitW() / 2) {
                                // Facing is set before the hero-state checks. The enemy therefore
                                // turns toward the hero whether the outcome is an attack, mode 0
                                // or mode 3.
                                facing = 0;
                                if (game.hero.getState() != 2 && game.hero.getState() != 11) {
                                    // A zero elapsed2 starts the attack (mode 2) before the hero
                                    // state is checked. The hit itself lands only on hero states
                                    // 0, 1 and 10.
                                    if (elapsed2 == 0) {
                                        mode = 2;
                                        if (game.hero.getState() != 0 && game.hero.getState() != 1 && game.hero.getState() != 10) {
                                            // This break leaves the switch, and nothing follows
                                            // the switch, so the method ends here. Mode is already
                                            // 2 at this point. A hero in any state other than 0, 1
                                            // or 10 (and not 2 or 11, which were filtered above)
                                            // is therefore faced and attacked at, but is not moved
                                            // to state 9.
                                            break;
                                        }
                                        // A hit is three writes that go together. The hero goes to
                                        // state 9, game.battleId records which table set did it
                                        // (the value of state, 0 to 9), and game.enemyIndex takes
                                        // enemyIndex. Code reading battleId or enemyIndex after a
                                        // state-9 change relies on all three being set in the same
                                        // call.
                                        game.hero.setState((byte) 9);
                                        game.battleId = state;
                                        game.enemyIndex = enemyIndex;
                                        return;
                                    }
                                    // A nonzero elapsed2 while touching on the same row forces
                                    // mode 0, even from mode 2. This differs from the not-touching
                                    // rule, which keeps mode 2.
                                    mode = 0;
                                    return;
                                }
                                // Hero state 2 or 11 puts the enemy in mode 3. The facing just
                                // chosen is kept, because it was written before this check. Every
                                // later call then skips this case for as long as mode stays 3.
                                mode = 3;
                                return;
                            }
                            // This mirrors the left-side case for a hero whose centre is at or to
                            // the right of the enemy's centre. The same state filter, attack and
                            // mode-3 outcomes follow.
                            facing = 1;
                            if (game.hero.getState() != 2 && game.hero.getState() != 11) {
                                if (elapsed2 == 0) {
                                    mode = 2;
                                    if (game.hero.getState() != 0 && game.hero.getState() != 1 && game.hero.getState() != 10) {
                                        // This has the same early exit as the left-side case. Mode
                                        // stays 2 and the hero state is left unchanged.
                                        break;
                                    }
                                    // This is the same three-part hit as on the left side: hero
                                    // state 9, then battleId and enemyIndex.
                                    game.hero.setState((byte) 9);
                                    game.battleId = state;
                                    game.enemyIndex = enemyIndex;
                                    return;
                                }
                                mode = 0;
                                return;
                            }
                            // This parks the enemy in mode 3 on the right side, with the same
                            // effect as on the left.
                            mode = 3;
                            return;
                        }
                        // The boxes overlap but the rows are 20 or more apart. This uses the same
                        // rule as the not-touching case: mode 2 is kept, otherwise elapsed2 picks
                        // 1 or 0.
                        if (elapsed2 == 0) {
                            if (mode != 2) {
                                mode = 1;
                                return;
                            }
                            mode = 2;
                            return;
                        }
                        if (mode != 2) {
                            mode = 0;
                            return;
                        }
                        mode = 2;
                        return;
                    }
                    // This is reached when mode is 3, or through the early exit taken when the
                    // hero is in an untouchable state.
                    break;
                // This is the same decision as case 0, using monkeyOffset and monkeyFramePos. Keep
                // all ten cases in step when changing the rule in one of them.
                case 1:
                    if (mode != 3) {
                        if (!GraphicsUtil.isRectOverlapping(posX + game.monkeyOffset[facing][frame], posY,
                                game.monkeyFramePos[frame][2], game.monkeyFramePos[frame][3], game.hero.getAttackX(),
                                game.hero.getPosY(), game.hero.getHitW(), game.hero.getHitH(), 1)) {
                            if (posX + game.monkeyOffset[facing][frame] + game.monkeyFramePos[frame][2] / 2 > game.hero.getAttackX() + game.hero.getHitW() / 2) {
                                if (Math.abs(posX + game.monkeyOffset[facing][frame] - game.hero.getAttackX() + game.hero.getHitW() / 2) < 100
                                        && Math.abs(posY - game.hero.getPosY()) < 20) {
                                    facing = 0;
                                }
                                if (elapsed2 == 0) {
                                    if (mode != 2) {
                                        mode = 1;
                                        return;
                                    }
                                    mode = 2;
                                    return;
                                }
                                if (mode != 2) {
                                    mode = 0;
                                    return;
                                }
                                mode = 2;
                                return;
                            }
                            if (Math.abs(posX + game.monkeyOffset[facing][frame] - game.hero.getAttackX() + game.hero.getHitW() / 2) < 100
                                    && Math.abs(posY - game.hero.getPosY()) < 20) {
                                facing = 1;
                            }
                            if (elapsed2 == 0) {
                                if (mode != 2) {
                                    mode = 1;
                                    return;
                                }
                                mode = 2;
                                return;
                            }
                            if (mode != 2) {
                                mode = 0;
                                return;
                            }
                            mode = 2;
                            return;
                        }
                        if (Math.abs(posY - game.hero.getPosY()) < 20) {
                            if (posX + game.monkeyOffset[facing][frame] + game.monkeyFramePos[frame][2] / 2 > game.hero.getAttackX() + game.hero.getHitW() / 2) {
                                facing = 0;
                                if (game.hero.getState() != 2 && game.hero.getState() != 11) {
                                    if (elapsed2 == 0) {
                                        mode = 2;
                                        if (game.hero.getState() != 0 && game.hero.getState() != 1 && game.hero.getState() != 10) {
                                            break;
                                        }
                                        game.hero.setState((byte) 9);
                                        game.battleId = state;
                                        game.enemyIndex = enemyIndex;
                                        return;
                                    }
                                    mode = 0;
                                    return;
                                }
                                mode = 3;
                                return;
                            }
                            facing = 1;
                            if (game.hero.getState() != 2 && game.hero.getState() != 11) {
                                if (elapsed2 == 0) {
                                    mode = 2;
                                    if (game.hero.getState() != 0 && game.hero.getState() != 1 && game.hero.getState() != 10) {
                                        break;
                                    }
                                    game.hero.setState((byte) 9);
                                    game.battleId = state;
                                    game.enemyIndex = enemyIndex;
                                    return;
                                }
                                mode = 0;
                                return;
                            }
                            mode = 3;
                            return;
                        }
                        if (elapsed2 == 0) {
                            if (mode != 2) {
                                mode = 1;
                                return;
                            }
                            mode = 2;
                            return;
                        }
                        if (mode != 2) {
                            mode = 0;
                            return;
                        }
                        mode = 2;
                        return;
                    }
                    break;
                // This is the same decision as case 0, using rainOffset and rainFramePos. The
                // early exit and mode 3 behave identically.
                case 2:
                    if (mode != 3) {
                        if (!GraphicsUtil.isRectOverlapping(posX + game.rainOffset[facing][frame], posY,
                                game.rainFramePos[frame][2], game.rainFramePos[frame][3], game.hero.getAttackX(),
                                game.hero.getPosY(), game.hero.getHitW(), game.hero.getHitH(), 1)) {
                            if (posX + game.rainOffset[facing][frame] + game.rainFramePos[frame][2] / 2 > game.hero.getAttackX() + game.hero.getHitW() / 2) {
                                if (Math.abs(posX + game.rainOffset[facing][frame] - game.hero.getAttackX() + game.hero.getHitW() / 2) < 100
                                        && Math.abs(posY - game.hero.getPosY()) < 20) {
                                    facing = 0;
                                }
                                if (elapsed2 == 0) {
                                    if (mode != 2) {
                                        mode = 1;
                                        return;
                                    }
                                    mode = 2;
                                    return;
                                }
                                if (mode != 2) {
                                    mode = 0;
                                    return;
                                }
                                mode = 2;
                                return;
                            }
                            if (Math.abs(posX + game.rainOffset[facing][frame] - game.hero.getAttackX() + game.hero.getHitW() / 2) < 100
                                    && Math.abs(posY - game.hero.getPosY()) < 20) {
                                facing = 1;
                            }
                            if (elapsed2 == 0) {
                                if (mode != 2) {
                                    mode = 1;
                                    return;
                                }
                                mode = 2;
                                return;
                            }
                            if (mode != 2) {
                                mode = 0;
                                return;
                            }
                            mode = 2;
                            return;
                        }
                        if (Math.abs(posY - game.hero.getPosY()) < 20) {
                            if (posX + game.rainOffset[facing][frame] + game.rainFramePos[frame][2] / 2 > game.hero.getAttackX() + game.hero.getHitW() / 2) {
                                facing = 0;
                                if (game.hero.getState() != 2 && game.hero.getState() != 11) {
                                    if (elapsed2 == 0) {
                                        mode = 2;
                                        if (game.hero.getState() != 0 && game.hero.getState() != 1 && game.hero.getState() != 10) {
                                            break;
                                        }
                                        game.hero.setState((byte) 9);
                                        game.battleId = state;
                                        game.enemyIndex = enemyIndex;
                                        return;
                                    }
                                    mode = 0;
                                    return;
                                }
                                mode = 3;
                                return;
                            }
                            facing = 1;
                            if (game.hero.getState() != 2 && game.hero.getState() != 11) {
                                if (elapsed2 == 0) {
                                    mode = 2;
                                    if (game.hero.getState() != 0 && game.hero.getState() != 1 && game.hero.getState() != 10) {
                                        break;
                                    }
                                    game.hero.setState((byte) 9);
                                    game.battleId = state;
                                    game.enemyIndex = enemyIndex;
                                    return;
                                }
                                mode = 0;
                                return;
                            }
                            mode = 3;
                            return;
                        }
                        if (elapsed2 == 0) {
                            if (mode != 2) {
                                mode = 1;
                                return;
                            }
                            mode = 2;
                            return;
                        }
                        if (mode != 2) {
                            mode = 0;
                            return;
                        }
                        mode = 2;
                        return;
                    }
                    break;
                // This is the same decision as case 0, using shunOffset and shunFramePos. The
                // early exit and mode 3 behave identically.
                case 3:
                    if (mode != 3) {
                        if (!GraphicsUtil.isRectOverlapping(posX + game.shunOffset[facing][frame], posY,
                                game.shunFramePos[frame][2], game.shunFramePos[frame][3], game.hero.getAttackX(),
                                game.hero.getPosY(), game.hero.getHitW(), game.hero.getHitH(), 1)) {
                            if (posX + game.shunOffset[facing][frame] + game.shunFramePos[frame][2] / 2 > game.hero.getAttackX() + game.hero.getHitW() / 2) {
                                if (Math.abs(posX + game.shunOffset[facing][frame] - game.hero.getAttackX() + game.hero.getHitW() / 2) < 100
                                        && Math.abs(posY - game.hero.getPosY()) < 20) {
                                    facing = 0;
                                }
                                if (elapsed2 == 0) {
                                    if (mode != 2) {
                                        mode = 1;
                                        return;
                                    }
                                    mode = 2;
                                    return;
                                }
                                if (mode != 2) {
                                    mode = 0;
                                    return;
                                }
                                mode = 2;
                                return;
                            }
                            if (Math.abs(posX + game.shunOffset[facing][frame] - game.hero.getAttackX() + game.hero.getHitW() / 2) < 100
                                    && Math.abs(posY - game.hero.getPosY()) < 20) {
                                facing = 1;
                            }
                            if (elapsed2 == 0) {
                                if (mode != 2) {
                                    mode = 1;
                                    return;
                                }
                                mode = 2;
                                return;
                            }
                            if (mode != 2) {
                                mode = 0;
                                return;
                            }
                            mode = 2;
                            return;
                        }
                        if (Math.abs(posY - game.hero.getPosY()) < 20) {
                            if (posX + game.shunOffset[facing][frame] + game.shunFramePos[frame][2] / 2 > game.hero.getAttackX() + game.hero.getHitW() / 2) {
                                facing = 0;
                                if (game.hero.getState() != 2 && game.hero.getState() != 11) {
                                    if (elapsed2 == 0) {
                                        mode = 2;
                                        if (game.hero.getState() != 0 && game.hero.getState() != 1 && game.hero.getState() != 10) {
                                            break;
                                        }
                                        game.hero.setState((byte) 9);
                                        game.battleId = state;
                                        game.enemyIndex = enemyIndex;
                                        return;
                                    }
                                    mode = 0;
                                    return;
                                }
                                mode = 3;
                                return;
                            }
                            facing = 1;
                            if (game.hero.getState() != 2 && game.hero.getState() != 11) {
                                if (elapsed2 == 0) {
                                    mode = 2;
                                    if (game.hero.getState() != 0 && game.hero.getState() != 1 && game.hero.getState() != 10) {
                                        break;
                                    }
                                    game.hero.setState((byte) 9);
                                    game.battleId = state;
                                    game.enemyIndex = enemyIndex;
                                    return;
                                }
                                mode = 0;
                                return;
                            }
                            mode = 3;
                            return;
                        }
                        if (elapsed2 == 0) {
                            if (mode != 2) {
                                mode = 1;
                                return;
                            }
                            mode = 2;
                            return;
                        }
                        if (mode != 2) {
                            mode = 0;
                            return;
                        }
                        mode = 2;
                        return;
                    }
                    break;
                // This is the same decision as case 0, using tiaoOffset and tiaoFramePos. The
                // early exit and mode 3 behave identically.
                case 4:
                    if (mode != 3) {
                        if (!GraphicsUtil.isRectOverlapping(posX + game.tiaoOffset[facing][frame], posY,
                                game.tiaoFramePos[frame][2], game.tiaoFramePos[frame][3], game.hero.getAttackX(),
                                game.hero.getPosY(), game.hero.getHitW(), game.hero.getHitH(), 1)) {
                            if (posX + game.tiaoOffset[facing][frame] + game.tiaoFramePos[frame][2] / 2 > game.hero.getAttackX() + game.hero.getHitW() / 2) {
                                if (Math.abs(posX + game.tiaoOffset[facing][frame] - game.hero.getAttackX() + game.hero.getHitW() / 2) < 100
                                        && Math.abs(posY - game.hero.getPosY()) < 20) {
                                    facing = 0;
                                }
                                if (elapsed2 == 0) {
                                    if (mode != 2) {
                                        mode = 1;
                                        return;
                                    }
                                    mode = 2;
                                    return;
                                }
                                if (mode != 2) {
                                    mode = 0;
                                    return;
                                }
                                mode = 2;
                                return;
                            }
                            if (Math.abs(posX + game.tiaoOffset[facing][frame] - game.hero.getAttackX() + game.hero.getHitW() / 2) < 100
                                    && Math.abs(posY - game.hero.getPosY()) < 20) {
                                facing = 1;
                            }
                            if (elapsed2 == 0) {
                                if (mode != 2) {
                                    mode = 1;
                                    return;
                                }
                                mode = 2;
                                return;
                            }
                            if (mode != 2) {
                                mode = 0;
                                return;
                            }
                            mode = 2;
                            return;
                        }
                        if (Math.abs(posY - game.hero.getPosY()) < 20) {
                            if (posX + game.tiaoOffset[facing][frame] + game.tiaoFramePos[frame][2] / 2 > game.hero.getAttackX() + game.hero.getHitW() / 2) {
                                facing = 0;
                                if (game.hero.getState() != 2 && game.hero.getState() != 11) {
                                    if (elapsed2 == 0) {
                                        mode = 2;
                                        if (game.hero.getState() != 0 && game.hero.getState() != 1 && game.hero.getState() != 10) {
                                            break;
                                        }
                                        game.hero.setState((byte) 9);
                                        game.battleId = state;
                                        game.enemyIndex = enemyIndex;
                                        return;
                                    }
                                    mode = 0;
                                    return;
                                }
                                mode = 3;
                                return;
                            }
                            facing = 1;
                            if (game.hero.getState() != 2 && game.hero.getState() != 11) {
                                if (elapsed2 == 0) {
                                    mode = 2;
                                    if (game.hero.getState() != 0 && game.hero.getState() != 1 && game.hero.getState() != 10) {
                                        break;
                                    }
                                    game.hero.setState((byte) 9);
                                    game.battleId = state;
                                    game.enemyIndex = enemyIndex;
                                    return;
                                }
                                mode = 0;
                                return;
                            }
                            mode = 3;
                            return;
                        }
                        if (elapsed2 == 0) {
                            if (mode != 2) {
                                mode = 1;
                                return;
                            }
                            mode = 2;
                            return;
                        }
                        if (mode != 2) {
                            mode = 0;
                            return;
                        }
                        mode = 2;
                        return;
                    }
                    break;
                // This is the same decision as case 0, using hengOffset and hengFramePos. The
                // early exit and mode 3 behave identically.
                case 5:
                    if (mode != 3) {
                        if (!GraphicsUtil.isRectOverlapping(posX + game.hengOffset[facing][frame], posY,
                                game.hengFramePos[frame][2], game.hengFramePos[frame][3], game.hero.getAttackX(),
                                game.hero.getPosY(), game.hero.getHitW(), game.hero.getHitH(), 1)) {
                            if (posX + game.hengOffset[facing][frame] + game.hengFramePos[frame][2] / 2 > game.hero.getAttackX() + game.hero.getHitW() / 2) {
                                if (Math.abs(posX + game.hengOffset[facing][frame] - game.hero.getAttackX() + game.hero.getHitW() / 2) < 100
                                        && Math.abs(posY - game.hero.getPosY()) < 20) {
                                    facing = 0;
                                }
                                if (elapsed2 == 0) {
                                    if (mode != 2) {
                                        mode = 1;
                                        return;
                                    }
                                    mode = 2;
                                    return;
                                }
                                if (mode != 2) {
                                    mode = 0;
                                    return;
                                }
                                mode = 2;
                                return;
                            }
                            if (Math.abs(posX + game.hengOffset[facing][frame] - game.hero.getAttackX() + game.hero.getHitW() / 2) < 100
                                    && Math.abs(posY - game.hero.getPosY()) < 20) {
                                facing = 1;
                            }
                            if (elapsed2 == 0) {
                                if (mode != 2) {
                                    mode = 1;
                                    return;
                                }
                                mode = 2;
                                return;
                            }
                            if (mode != 2) {
                                mode = 0;
                                return;
                            }
                            mode = 2;
                            return;
                        }
                        if (Math.abs(posY - game.hero.getPosY()) < 20) {
                            if (posX + game.hengOffset[facing][frame] + game.hengFramePos[frame][2] / 2 > game.hero.getAttackX() + game.hero.getHitW() / 2) {
                                facing = 0;
                                if (game.hero.getState() != 2 && game.hero.getState() != 11) {
                                    if (elapsed2 == 0) {
                                        mode = 2;
                                        if (game.hero.getState() != 0 && game.hero.getState() != 1 && game.hero.getState() != 10) {
                                            break;
                                        }
                                        game.hero.setState((byte) 9);
                                        game.battleId = state;
                                        game.enemyIndex = enemyIndex;
                                        return;
                                    }
                                    mode = 0;
                                    return;
                                }
                                mode = 3;
                                return;
                            }
                            facing = 1;
                            if (game.hero.getState() != 2 && game.hero.getState() != 11) {
                                if (elapsed2 == 0) {
                                    mode = 2;
                                    if (game.hero.getState() != 0 && game.hero.getState() != 1 && game.hero.getState() != 10) {
                                        break;
                                    }
                                    game.hero.setState((byte) 9);
                                    game.battleId = state;
                                    game.enemyIndex = enemyIndex;
                                    return;
                                }
                                mode = 0;
                                return;
                            }
                            mode = 3;
                            return;
                        }
                        if (elapsed2 == 0) {
                            if (mode != 2) {
                                mode = 1;
                                return;
                            }
                            mode = 2;
                            return;
                        }
                        if (mode != 2) {
                            mode = 0;
                            return;
                        }
                        mode = 2;
                        return;
                    }
                    break;
                // This is the same decision as case 0, using haOffset and haFramePos. The early
                // exit and mode 3 behave identically.
                case 6:
                    if (mode != 3) {
                        if (!GraphicsUtil.isRectOverlapping(posX + game.haOffset[facing][frame], posY,
                                game.haFramePos[frame][2], game.haFramePos[frame][3], game.hero.getAttackX(),
                                game.hero.getPosY(), game.hero.getHitW(), game.hero.getHitH(), 1)) {
                            if (posX + game.haOffset[facing][frame] + game.haFramePos[frame][2] / 2 > game.hero.getAttackX() + game.hero.getHitW() / 2) {
                                if (Math.abs(posX + game.haOffset[facing][frame] - game.hero.getAttackX() + game.hero.getHitW() / 2) < 100
                                        && Math.abs(posY - game.hero.getPosY()) < 20) {
                                    facing = 0;
                                }
                                if (elapsed2 == 0) {
                                    if (mode != 2) {
                                        mode = 1;
                                        return;
                                    }
                                    mode = 2;
                                    return;
                                }
                                if (mode != 2) {
                                    mode = 0;
                                    return;
                                }
                                mode = 2;
                                return;
                            }
                            if (Math.abs(posX + game.haOffset[facing][frame] - game.hero.getAttackX() + game.hero.getHitW() / 2) < 100
                                    && Math.abs(posY - game.hero.getPosY()) < 20) {
                                facing = 1;
                            }
                            if (elapsed2 == 0) {
                                if (mode != 2) {
                                    mode = 1;
                                    return;
                                }
                                mode = 2;
                                return;
                            }
                            if (mode != 2) {
                                mode = 0;
                                return;
                            }
                            mode = 2;
                            return;
                        }
                        if (Math.abs(posY - game.hero.getPosY()) < 20) {
                            if (posX + game.haOffset[facing][frame] + game.haFramePos[frame][2] / 2 > game.hero.getAttackX() + game.hero.getHitW() / 2) {
                                facing = 0;
                                if (game.hero.getState() != 2 && game.hero.getState() != 11) {
                                    if (elapsed2 == 0) {
                                        mode = 2;
                                        if (game.hero.getState() != 0 && game.hero.getState() != 1 && game.hero.getState() != 10) {
                                            break;
                                        }
                                        game.hero.setState((byte) 9);
                                        game.battleId = state;
                                        game.enemyIndex = enemyIndex;
                                        return;
                                    }
                                    mode = 0;
                                    return;
                                }
                                mode = 3;
                                return;
                            }
                            facing = 1;
                            if (game.hero.getState() != 2 && game.hero.getState() != 11) {
                                if (elapsed2 == 0) {
                                    mode = 2;
                                    if (game.hero.getState() != 0 && game.hero.getState() != 1 && game.hero.getState() != 10) {
                                        break;
                                    }
                                    game.hero.setState((byte) 9);
                                    game.battleId = state;
                                    game.enemyIndex = enemyIndex;
                                    return;
                                }
                                mode = 0;
                                return;
                            }
                            mode = 3;
                            return;
                        }
                        if (elapsed2 == 0) {
                            if (mode != 2) {
                                mode = 1;
                                return;
                            }
                            mode = 2;
                            return;
                        }
                        if (mode != 2) {
                            mode = 0;
                            return;
                        }
                        mode = 2;
                        return;
                    }
                    break;
                // This is the same decision as case 0, using snakeOffset and snakeFramePos. The
                // early exit and mode 3 behave identically.
                case 7:
                    if (mode != 3) {
                        if (!GraphicsUtil.isRectOverlapping(posX + game.snakeOffset[facing][frame], posY,
                                game.snakeFramePos[frame][2], game.snakeFramePos[frame][3], game.hero.getAttackX(),
                                game.hero.getPosY(), game.hero.getHitW(), game.hero.getHitH(), 1)) {
                            if (posX + game.snakeOffset[facing][frame] + game.snakeFramePos[frame][2] / 2 > game.hero.getAttackX() + game.hero.getHitW() / 2) {
                                if (Math.abs(posX + game.snakeOffset[facing][frame] - game.hero.getAttackX() + game.hero.getHitW() / 2) < 100
                                        && Math.abs(posY - game.hero.getPosY()) < 20) {
                                    facing = 0;
                                }
                                if (elapsed2 == 0) {
                                    if (mode != 2) {
                                        mode = 1;
                                        return;
                                    }
                                    mode = 2;
                                    return;
                                }
                                if (mode != 2) {
                                    mode = 0;
                                    return;
                                }
                                mode = 2;
                                return;
                            }
                            if (Math.abs(posX + game.snakeOffset[facing][frame] - game.hero.getAttackX() + game.hero.getHitW() / 2) < 100
                                    && Math.abs(posY - game.hero.getPosY()) < 20) {
                                facing = 1;
                            }
                            if (elapsed2 == 0) {
                                if (mode != 2) {
                                    mode = 1;
                                    return;
                                }
                                mode = 2;
                                return;
                            }
                            if (mode != 2) {
                                mode = 0;
                                return;
                            }
                            mode = 2;
                            return;
                        }
                        if (Math.abs(posY - game.hero.getPosY()) < 20) {
                            if (posX + game.snakeOffset[facing][frame] + game.snakeFramePos[frame][2] / 2 > game.hero.getAttackX() + game.hero.getHitW() / 2) {
                                facing = 0;
                                if (game.hero.getState() != 2 && game.hero.getState() != 11) {
                                    if (elapsed2 == 0) {
                                        mode = 2;
                                        if (game.hero.getState() != 0 && game.hero.getState() != 1 && game.hero.getState() != 10) {
                                            break;
                                        }
                                        game.hero.setState((byte) 9);
                                        game.battleId = state;
                                        game.enemyIndex = enemyIndex;
                                        return;
                                    }
                                    mode = 0;
                                    return;
                                }
                                mode = 3;
                                return;
                            }
                            facing = 1;
                            if (game.hero.getState() != 2 && game.hero.getState() != 11) {
                                if (elapsed2 == 0) {
                                    mode = 2;
                                    if (game.hero.getState() != 0 && game.hero.getState() != 1 && game.hero.getState() != 10) {
                                        break;
                                    }
                                    game.hero.setState((byte) 9);
                                    game.battleId = state;
                                    game.enemyIndex = enemyIndex;
                                    return;
                                }
                                mode = 0;
                                return;
                            }
                            mode = 3;
                            return;
                        }
                        if (elapsed2 == 0) {
                            if (mode != 2) {
                                mode = 1;
                                return;
                            }
                            mode = 2;
                            return;
                        }
                        if (mode != 2) {
                            mode = 0;
                            return;
                        }
                        mode = 2;
                        return;
                    }
                    break;
                // This is the same decision as case 0, using robbitOffset and robbitFramePos. The
                // early exit and mode 3 behave identically.
                case 8:
                    if (mode != 3) {
                        if (!GraphicsUtil.isRectOverlapping(posX + game.robbitOffset[facing][frame], posY,
                                game.robbitFramePos[frame][2], game.robbitFramePos[frame][3], game.hero.getAttackX(),
                                game.hero.getPosY(), game.hero.getHitW(), game.hero.getHitH(), 1)) {
                            if (posX + game.robbitOffset[facing][frame] + game.robbitFramePos[frame][2] / 2 > game.hero.getAttackX() + game.hero.getHitW() / 2) {
                                if (Math.abs(posX + game.robbitOffset[facing][frame] - game.hero.getAttackX() + game.hero.getHitW() / 2) < 100
                                        && Math.abs(posY - game.hero.getPosY()) < 20) {
                                    facing = 0;
                                }
                                if (elapsed2 == 0) {
                                    if (mode != 2) {
                                        mode = 1;
                                        return;
                                    }
                                    mode = 2;
                                    return;
                                }
                                if (mode != 2) {
                                    mode = 0;
                                    return;
                                }
                                mode = 2;
                                return;
                            }
                            if (Math.abs(posX + game.robbitOffset[facing][frame] - game.hero.getAttackX() + game.hero.getHitW() / 2) < 100
                                    && Math.abs(posY - game.hero.getPosY()) < 20) {
                                facing = 1;
                            }
                            if (elapsed2 == 0) {
                                if (mode != 2) {
                                    mode = 1;
                                    return;
                                }
                                mode = 2;
                                return;
                            }
                            if (mode != 2) {
                                mode = 0;
                                return;
                            }
                            mode = 2;
                            return;
                        }
                        if (Math.abs(posY - game.hero.getPosY()) < 20) {
                            if (posX + game.robbitOffset[facing][frame] + game.robbitFramePos[frame][2] / 2 > game.hero.getAttackX() + game.hero.getHitW() / 2) {
                                facing = 0;
                                if (game.hero.getState() != 2 && game.hero.getState() != 11) {
                                    if (elapsed2 == 0) {
                                        mode = 2;
                                        if (game.hero.getState() != 0 && game.hero.getState() != 1 && game.hero.getState() != 10) {
                                            break;
                                        }
                                        game.hero.setState((byte) 9);
                                        game.battleId = state;
                                        game.enemyIndex = enemyIndex;
                                        return;
                                    }
                                    mode = 0;
                                    return;
                                }
                                mode = 3;
                                return;
                            }
                            facing = 1;
                            if (game.hero.getState() != 2 && game.hero.getState() != 11) {
                                if (elapsed2 == 0) {
                                    mode = 2;
                                    if (game.hero.getState() != 0 && game.hero.getState() != 1 && game.hero.getState() != 10) {
                                        break;
                                    }
                                    game.hero.setState((byte) 9);
                                    game.battleId = state;
                                    game.enemyIndex = enemyIndex;
                                    return;
                                }
                                mode = 0;
                                return;
                            }
                            mode = 3;
                            return;
                        }
                        if (elapsed2 == 0) {
                            if (mode != 2) {
                                mode = 1;
                                return;
                            }
                            mode = 2;
                            return;
                        }
                        if (mode != 2) {
                            mode = 0;
                            return;
                        }
                        mode = 2;
                        return;
                    }
                    break;
                // This is the same decision as case 0, using monkeyKingOffset and
                // monkeyKingFramePos. On a hit, battleId becomes 9.
                case 9:
                    if (mode != 3) {
                        if (!GraphicsUtil.isRectOverlapping(posX + game.monkeyKingOffset[facing][frame], posY,
                                game.monkeyKingFramePos[frame][2], game.monkeyKingFramePos[frame][3], game.hero.getAttackX(),
                                game.hero.getPosY(), game.hero.getHitW(), game.hero.getHitH(), 1)) {
                            if (posX + game.monkeyKingOffset[facing][frame] + game.monkeyKingFramePos[frame][2] / 2 > game.hero.getAttackX() + game.hero.getHitW() / 2) {
                                if (Math.abs(posX + game.monkeyKingOffset[facing][frame] - game.hero.getAttackX() + game.hero.getHitW() / 2) < 100
                                        && Math.abs(posY - game.hero.getPosY()) < 20) {
                                    facing = 0;
                                }
                                if (elapsed2 == 0) {
                                    if (mode != 2) {
                                        mode = 1;
                                        return;
                                    }
                                    mode = 2;
                                    return;
                                }
                                if (mode != 2) {
                                    mode = 0;
                                    return;
                                }
                                mode = 2;
                                return;
                            }
                            if (Math.abs(posX + game.monkeyKingOffset[facing][frame] - game.hero.getAttackX() + game.hero.getHitW() / 2) < 100
                                    && Math.abs(posY - game.hero.getPosY()) < 20) {
                                facing = 1;
                            }
                            if (elapsed2 == 0) {
                                if (mode != 2) {
                                    mode = 1;
                                    return;
                                }
                                mode = 2;
                                return;
                            }
                            if (mode != 2) {
                                mode = 0;
                                return;
                            }
                            mode = 2;
                            return;
                        }
                        if (Math.abs(posY - game.hero.getPosY()) < 20) {
                            if (posX + game.monkeyKingOffset[facing][frame] + game.monkeyKingFramePos[frame][2] / 2 > game.hero.getAttackX() + game.hero.getHitW() / 2) {
                                facing = 0;
                                if (game.hero.getState() != 2 && game.hero.getState() != 11) {
                                    if (elapsed2 == 0) {
                                        mode = 2;
                                        if (game.hero.getState() != 0 && game.hero.getState() != 1 && game.hero.getState() != 10) {
                                            break;
                                        }
                                        game.hero.setState((byte) 9);
                                        game.battleId = state;
                                        game.enemyIndex = enemyIndex;
                                        return;
                                    }
                                    mode = 0;
                                    return;
                                }
                                mode = 3;
                                return;
                            }
                            facing = 1;
                            if (game.hero.getState() != 2 && game.hero.getState() != 11) {
                                if (elapsed2 == 0) {
                                    mode = 2;
                                    if (game.hero.getState() != 0 && game.hero.getState() != 1 && game.hero.getState() != 10) {
                                        break;
                                    }
                                    game.hero.setState((byte) 9);
                                    game.battleId = state;
                                    game.enemyIndex = enemyIndex;
                                    return;
                                }
                                mode = 0;
                                return;
                            }
                            mode = 3;
                            return;
                        }
                        if (elapsed2 == 0) {
                            if (mode != 2) {
                                mode = 1;
                                return;
                            }
                            mode = 2;
                            return;
                        }
                        if (mode != 2) {
                            mode = 0;
                            return;
                        }
                        // Unlike the other cases there is no return after this assignment. Control
                        // falls to the break below, which has the same effect because nothing
                        // follows the switch.
                        mode = 2;
                    }
                    break;
                // Any state outside 0 to 9 leaves facing, mode and the hero unchanged.
                default:
                    break;
            }
        }
    }

    // 每帧更新
    protected final void advance() {
        // While paused, nothing moves: frame, timers, position and the mode 3 battle trigger all
        // stay frozen until paused is cleared elsewhere.
        if (paused) {
            return;
        }
        // Each state repeats the same pattern. First step the frame timer, then clamp frame into
        // the current mode's range. The clamp runs after the increment, so stepping past the last
        // frame of a range wraps to its first.
        switch (state) {
            case 0:
                // Both branches step the frame the same way, so mode 2 runs at the same 3-tick
                // rate as the other modes.
                if (mode != 2) {
                    frameTick++;
                    if (frameTick > 2) {
                        frameTick = 0;
                        frame++;
                    }
                } else {
                    frameTick++;
                    if (frameTick > 2) {
                        frameTick = 0;
                        frame++;
                    }
                }
                // Every range check below snaps an out-of-range frame to the range start. Entering
                // a mode with a frame left over from another mode therefore starts that mode's
                // animation cleanly.
                switch (mode) {
                    case 0: {
                        // Idle loops frames 9 and 10: 9,9,9,10,10,10,9,… at 3 ticks each.
                        if (frame < 9 || frame > 10) {
                            frame = 9;
                        }
                        elapsed2++;
                        if (elapsed2 > 20) {
                            elapsed2 = 0;
                        }
                        break;
                    }
                    case 1: {
                        // Walk loops frames 0..2 forward only; this state does not use the walkBackward
                        // ping-pong.
                        if (frame < 0 || frame > 2) {
                            frame = 0;
                        }
                        if (facing == 0) {
                            // posX moves before the probe. A failed probe below does not undo the
                            // step; it only turns the character and drops it into idle.
                            posX -= 2;
                            count += 2;
                            // With 2 px per tick, count reaches 152 on the 76th tick of a leg, so
                            // a full leg covers 152 px before the character turns.
                            if (count > 150) {
                                count = 0;
                                facing = 1;
                                elapsed2++;
                                mode = 0;
                                // This break leaves the mode switch, so the tile probe is skipped
                                // on the turning tick. frame is not set here, and the idle clamp
                                // on the next tick brings it to 9.
                                break;
                            }
                            // A step is allowed only where getMoveType is 1 and isCollision is false.
                            // Moving left probes at posX itself.
                            if (game.map.getMoveType(posX, posY) == 1
                                    && !game.map.isCollision(posX, posY)) {

                            } else {
                                // count is kept here, so the distance limit still counts pixels
                                // walked before this edge turn.
                                facing = 1;
                                elapsed2++;
                                mode = 0;
                                frame = 9;
                            }
                        } else {
                            posX += 2;
                            count += 2;
                            if (count > 150) {
                                count = 0;
                                facing = 0;
                                elapsed2++;
                                mode = 0;
                                frame = 9;
                                break;
                            }
                            // Moving right probes at posX plus column 2 of windyFramePos row 9,
                            // the row for the idle frame this state returns to.
                            if (game.map.getMoveType(posX + game.windyFramePos[9][2], posY) == 1
                                    && !game.map.isCollision(posX + game.windyFramePos[9][2], posY)) {

                            } else {
                                facing = 0;
                                elapsed2++;
                                mode = 0;
                                frame = 9;
                            }
                        }
                        break;
                    }
                    case 2: {
                        // Plays frames 11 and 12 once.
                        if (frame < 11 || frame > 12) {
                            frame = 11;
                        }
                        // frame becomes 12 with frameTick 0 and exits when frameTick reaches 2.
                        // The last frame therefore shows for a full 3 ticks, like every other
                        // frame.
                        if (frame == 12 && frameTick >= 2) { // 末帧播完后切回站立
                            elapsed2++;
                            mode = 0;
                            frame = 9;
                        }
                        break;
                    }
                    case 3: {
                        // Counts shake ticks. The battle starts on the 4th tick, when stepCount
                        // becomes 4.
                        stepCount++;
                        if (stepCount > 3) {
                            stepCount = 0;
                            game.playerTurn = true;
                            // The battle is keyed by the same state value that selects this frame
                            // layout.
                            game.battleId = state;
                            // playerTurn and battleId are set before this call so spawning can
                            // read them. enemyIndex is written after it, so the call still sees
                            // the previous enemyIndex.
                            game.spawnBattleEnemies();
                            game.enemyIndex = enemyIndex;
                            elapsed2++;
                            mode = 0;
                            frame = 9;
                            // Called last, after this character has already been put back into
                            // idle with frame 9.
                            game.hero.saveState();
                            break;
                        }
                        // The whole shake shows a single frame.
                        frame = 3;
                        // Shake over ticks 1..3, when every probe passes. Facing 0 moves −2, +4,
                        // −2; facing 1 moves +2, −4, +2. Both end where they began. stepCount is
                        // added on even ticks, so tick 2 moves 2+2 = 4.
                        if (facing == 0) {
                            // Facing 0 probes the right-hand point because even ticks push right.
                            // The odd-tick move back left is not probed.
                            if (game.map.getMoveType(posX + game.windyFramePos[9][2], posY) == 1
                                    && !game.map.isCollision(posX + game.windyFramePos[9][2], posY)) {
                                if (stepCount % 2 == 0) {
                                    posX = posX + 2 + stepCount;
                                } else {
                                    posX -= 2;
                                }
                            }
                        } else {
                            if (game.map.getMoveType(posX, posY) == 1
                                    && !game.map.isCollision(posX, posY)) {
                                if (stepCount % 2 == 0) {
                                    posX = posX - 2 - stepCount;
                                } else {
                                    posX += 2;
                                }
                            }
                        }
                        break;
                    }
                    case 4: {
                        if (frame < 4 || frame > 5) {
                            frame = 4;
                        }
                        break;
                    }
                    case 5: {
                        // Frames 6, 7 and 8 play once. Reaching 8 sets paused, so the last frame
                        // stays on screen.
                        if (frame < 6 || frame > 8) {
                            frame = 6;
                        }
                        if (frame == 8) {
                            paused = true;
                        }
                        break;
                    }
                    case 6: {
                        // Holds frame 3 every tick, whatever the timer does.
                        frame = 3;
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 1:
                if (mode != 2) {
                    frameTick++;
                    if (frameTick > 2) {
                        frameTick = 0;
                        frame++;
                    }
                } else {
                    frameTick++;
                    if (frameTick > 2) {
                        frameTick = 0;
                        frame++;
                    }
                }
                switch (mode) {
                    case 0: {
                        // Idle loops frames 2 and 3.
                        if (frame < 2 || frame > 3) {
                            frame = 2;
                        }
                        elapsed2++;
                        if (elapsed2 > 20) {
                            elapsed2 = 0;
                        }
                        break;
                    }
                    case 1: {
                        // Walk loops frames 6 and 7, forward only.
                        if (frame < 6 || frame > 7) {
                            frame = 6;
                        }
                        if (facing == 0) {
                            posX -= 2;
                            count += 2;
                            if (count > 150) {
                                count = 0;
                                facing = 1;
                                elapsed2++;
                                mode = 0;
                                break;
                            }
                            if (game.map.getMoveType(posX, posY) == 1
                                    && !game.map.isCollision(posX, posY)) {

                            } else {
                                facing = 1;
                                elapsed2++;
                                mode = 0;
                                frame = 2;
                            }
                        } else {
                            posX += 2;
                            count += 2;
                            if (count > 150) {
                                count = 0;
                                facing = 0;
                                elapsed2++;
                                mode = 0;
                                frame = 2;
                                break;
                            }
                            // Right-hand probe offset comes from monkeyFramePos row 2, the idle
                            // frame for this state.
                            if (game.map.getMoveType(posX + game.monkeyFramePos[2][2], posY) == 1
                                    && !game.map.isCollision(posX + game.monkeyFramePos[2][2], posY)) {

                            } else {
                                facing = 0;
                                elapsed2++;
                                mode = 0;
                                frame = 2;
                            }
                        }
                        break;
                    }
                    case 2: {
                        // Frames 0 and 1 play once; frame 1 is held 3 ticks before returning to
                        // idle frame 2.
                        if (frame < 0 || frame > 1) {
                            frame = 0;
                        }
                        if (frame == 1 && frameTick >= 2) { // 末帧播完后切回站立
                            elapsed2++;
                            mode = 0;
                            frame = 2;
                        }
                        break;
                    }
                    case 3: {
                        stepCount++;
                        if (stepCount > 3) {
                            stepCount = 0;
                            game.playerTurn = true;
                            game.battleId = state;
                            game.spawnBattleEnemies();
                            game.enemyIndex = enemyIndex;
                            elapsed2++;
                            mode = 0;
                            frame = 2;
                            game.hero.saveState();
                            break;
                        }
                        // The shake holds frame 4.
                        frame = 4;
                        if (facing == 0) {
                            if (game.map.getMoveType(posX + game.monkeyFramePos[2][2], posY) == 1
                                    && !game.map.isCollision(posX + game.monkeyFramePos[2][2], posY)) {
                                if (stepCount % 2 == 0) {
                                    posX = posX + 2 + stepCount;
                                } else {
                                    posX -= 2;
                                }
                            }
                        } else {
                            if (game.map.getMoveType(posX, posY) == 1
                                    && !game.map.isCollision(posX, posY)) {
                                if (stepCount % 2 == 0) {
                                    posX = posX - 2 - stepCount;
                                } else {
                                    posX += 2;
                                }
                            }
                        }
                        break;
                    }
                    case 5: {
                        // Frames 4 and 5 play once, then paused holds frame 5.
                        if (frame < 4 || frame > 5) {
                            frame = 4;
                        }
                        if (frame == 5) {
                            paused = true;
                        }
                        break;
                    }
                    case 6: {
                        frame = 4;
                        break;
                    }
                    default:
                        break;
                }
                break;
            // From here on, mode 1 walks with a ping-pong instead of a forward loop.
            case 2:
                if (mode != 2) {
                    frameTick++;
                    if (frameTick > 2) {
                        frameTick = 0;
                        // Only mode 1 can step backward; every other mode counts forward.
                        if (mode == 1) {
                            if (!walkBackward) {
                                frame++;
                            } else {
                                frame--;
                            }
                        } else {
                            frame++;
                        }
                    }
                } else {
                    frameTick++;
                    if (frameTick > 2) {
                        frameTick = 0;
                        if (mode == 1) {
                            if (!walkBackward) {
                                frame++;
                            } else {
                                frame--;
                            }
                        } else {
                            frame++;
                        }
                    }
                }
                switch (mode) {
                    case 0: {
                        // Idle loops frames 11 and 12.
                        if (frame < 11 || frame > 12) {
                            frame = 11;
                        }
                        elapsed2++;
                        if (elapsed2 > 20) {
                            elapsed2 = 0;
                        }
                        break;
                    }
                    case 1: {
                        // Ping-pong over 0..2 centred on 1. After 2 comes 3, which snaps to 1 and
                        // turns downward; after 0 comes −1, which snaps to 1 and turns upward. The
                        // cycle is 1,2,1,0 at 3 ticks each.
                        if (frame < 0) {
                            frame = 1;
                            walkBackward = false;
                        }
                        // Entering walk from idle frame 11 or 12 lands here, so walking starts on
                        // frame 1 heading down.
                        if (frame > 2) {
                            frame = 1;
                            walkBackward = true;
                        }
                        if (facing == 0) {
                            posX -= 2;
                            count += 2;
                            if (count > 150) {
                                count = 0;
                                facing = 1;
                                elapsed2++;
                                mode = 0;
                                break;
                            }
                            if (game.map.getMoveType(posX, posY) == 1
                                    && !game.map.isCollision(posX, posY)) {

                            } else {
                                facing = 1;
                                elapsed2++;
                                mode = 0;
                                frame = 11;
                            }
                        } else {
                            posX += 2;
                            count += 2;
                            if (count > 150) {
                                count = 0;
                                facing = 0;
                                elapsed2++;
                                mode = 0;
                                frame = 11;
                                break;
                            }
                            // Right-hand probe offset comes from rainFramePos row 11, the idle
                            // frame for this state.
                            if (game.map.getMoveType(posX + game.rainFramePos[11][2], posY) == 1
                                    && !game.map.isCollision(posX + game.rainFramePos[11][2], posY)) {

                            } else {
                                facing = 0;
                                elapsed2++;
                                mode = 0;
                                frame = 11;
                            }
                        }
                        break;
                    }
                    case 2: {
                        // Frames 5 and 6 play once, then the character returns to idle frame 11.
                        if (frame < 5 || frame > 6) {
                            frame = 5;
                        }
                        if (frame == 6 && frameTick >= 2) { // 末帧播完后切回站立
                            elapsed2++;
                            mode = 0;
                            frame = 11;
                        }
                        break;
                    }
                    case 3: {
                        stepCount++;
                        if (stepCount > 3) {
                            stepCount = 0;
                            game.playerTurn = true;
                            game.battleId = state;
                            game.spawnBattleEnemies();
                            game.enemyIndex = enemyIndex;
                            elapsed2++;
                            mode = 0;
                            frame = 11;
                            game.hero.saveState();
                            break;
                        }
                        // The shake holds frame 7.
                        frame = 7;
                        if (facing == 0) {
                            if (game.map.getMoveType(posX + game.rainFramePos[11][2], posY) == 1
                                    && !game.map.isCollision(posX + game.rainFramePos[11][2], posY)) {
                                if (stepCount % 2 == 0) {
                                    posX = posX + 2 + stepCount;
                                } else {
                                    posX -= 2;
                                }
                            }
                        } else {
                            if (game.map.getMoveType(posX, posY) == 1
                                    && !game.map.isCollision(posX, posY)) {
                                if (stepCount % 2 == 0) {
                                    posX = posX - 2 - stepCount;
                                } else {
                                    posX += 2;
                                }
                            }
                        }
                        break;
                    }
                    case 4: {
                        // Loops frames 3 and 4 in place.
                        if (frame < 3 || frame > 4) {
                            frame = 3;
                        }
                        break;
                    }
                    case 5: {
                        // Frames 8, 9 and 10 play once, then paused holds frame 10.
                        if (frame < 8 || frame > 10) {
                            frame = 8;
                        }
                        if (frame == 10) {
                            paused = true;
                        }
                        break;
                    }
                    case 6: {
                        // Holds frame 7, the same frame as the shake.
                        frame = 7;
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 3:
                if (mode != 2) {
                    frameTick++;
                    if (frameTick > 2) {
                        frameTick = 0;
                        if (mode == 1) {
                            if (!walkBackward) {
                                frame++;
                            } else {
                                frame--;
                            }
                        } else {
                            frame++;
                        }
                    }
                } else {
                    frameTick++;
                    if (frameTick > 2) {
                        frameTick = 0;
                        if (mode == 1) {
                            if (!walkBackward) {
                                frame++;
                            } else {
                                frame--;
                            }
                        } else {
                            frame++;
                        }
                    }
                }
                switch (mode) {
                    case 0: {
                        // Idle loops frames 10 and 11.
                        if (frame < 10 || frame > 11) {
                            frame = 10;
                        }
                        elapsed2++;
                        if (elapsed2 > 20) {
                            elapsed2 = 0;
                        }
                        break;
                    }
                    case 1: {
                        // Same 1,2,1,0 ping-pong as state 2.
                        if (frame < 0) {
                            frame = 1;
                            walkBackward = false;
                        }
                        if (frame > 2) {
                            frame = 1;
                            walkBackward = true;
                        }
                        if (facing == 0) {
                            posX -= 2;
                            count += 2;
                            if (count > 150) {
                                count = 0;
                                facing = 1;
                                elapsed2++;
                                mode = 0;
                                break;
                            }
                            if (game.map.getMoveType(posX, posY) == 1
                                    && !game.map.isCollision(posX, posY)) {

                            } else {
                                facing = 1;
                                elapsed2++;
                                mode = 0;
                                frame = 10;
                            }
                        } else {
                            posX += 2;
                            count += 2;
                            if (count > 150) {
                                count = 0;
                                facing = 0;
                                elapsed2++;
                                mode = 0;
                                frame = 10;
                                break;
                            }
                            // Right-hand probe offset comes from shunFramePos row 10, the idle
                            // frame for this state.
                            if (game.map.getMoveType(posX + game.shunFramePos[10][2], posY) == 1
                                    && !game.map.isCollision(posX + game.shunFramePos[10][2], posY)) {

                            } else {
                                facing = 0;
                                elapsed2++;
                                mode = 0;
                                frame = 10;
                            }
                        }
                        break;
                    }
                    case 2: {
                        // Frames 3 and 4 play once, then the character returns to idle frame 10.
                        if (frame < 3 || frame > 4) {
                            frame = 3;
                        }
                        if (frame == 4 && frameTick >= 2) { // 末帧播完后切回站立
                            elapsed2++;
                            mode = 0;
                            frame = 10;
                        }
                        break;
                    }
                    case 3: {
                        stepCount++;
                        if (stepCount > 3) {
                            stepCount = 0;
                            game.playerTurn = true;
                            game.battleId = state;
                            game.spawnBattleEnemies();
                            game.enemyIndex = enemyIndex;
                            elapsed2++;
                            mode = 0;
                            frame = 10;
                            game.hero.saveState();
                            break;
                        }
                        // The shake holds frame 5.
                        frame = 5;
                        if (facing == 0) {
                            if (game.map.getMoveType(posX + game.shunFramePos[10][2], posY) == 1
                                    && !game.map.isCollision(posX + game.shunFramePos[10][2], posY)) {
                                if (stepCount % 2 == 0) {
                                    posX = posX + 2 + stepCount;
                                } else {
                                    posX -= 2;
                                }
                            }
                        } else {
                            if (game.map.getMoveType(posX, posY) == 1
                                    && !game.map.isCollision(posX, posY)) {
                                if (stepCount % 2 == 0) {
                                    posX = posX - 2 - stepCount;
                                } else {
                                    posX += 2;
                                }
                            }
                        }
                        break;
                    }
                    case 4: {
                        // Mode 4 holds frame 6 in this state rather than looping.
                        frame = 6;
                        break;
                    }
                    case 5: {
                        // Frames 7, 8 and 9 play once, then paused holds frame 9.
                        if (frame < 7 || frame > 9) {
                            frame = 7;
                        }
                        if (frame == 9) {
                            paused = true;
                        }
                        break;
                    }
                    case 6: {
                        // Holds frame 5, the same frame as the shake.
                        frame = 5;
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 4:
                if (mode != 2) {
                    frameTick++;
                    if (frameTick > 2) {
                        frameTick = 0;
                        if (mode == 1) {
                            if (!walkBackward) {
                                frame++;
                            } else {
                                frame--;
                            }
                        } else {
                            frame++;
                        }
                    }
                } else {
                    frameTick++;
                    if (frameTick > 2) {
                        frameTick = 0;
                        if (mode == 1) {
                            if (!walkBackward) {
                                frame++;
                            } else {
                                frame--;
                            }
                        } else {
                            frame++;
                        }
                    }
                }
                switch (mode) {
                    case 0: {
                        // Idle is the single frame 8; any other value snaps back to it.
                        if (frame < 8 || frame > 8) {
                            frame = 8;
                        }
                        elapsed2++;
                        if (elapsed2 > 20) {
                            elapsed2 = 0;
                        }
                        break;
                    }
                    case 1: {
                        // Ping-pong over 5..7 centred on 6: 6,7,6,5. Values below 5, such as 0,
                        // snap to 6 heading up. Idle frame 8 steps to 9 and snaps to 6 heading
                        // down.
                        if (frame < 5) {
                            frame = 6;
                            walkBackward = false;
                        }
                        if (frame > 7) {
                            frame = 6;
                            walkBackward = true;
                        }
                        if (facing == 0) {
                            posX -= 2;
                            count += 2;
                            if (count > 150) {
                                count = 0;
                                facing = 1;
                                elapsed2++;
                                mode = 0;
                                break;
                            }
                            if (game.map.getMoveType(posX, posY) == 1
                                    && !game.map.isCollision(posX, posY)) {

                            } else {
                                facing = 1;
                                elapsed2++;
                                mode = 0;
                                frame = 8;
                            }
                        } else {
                            posX += 2;
                            count += 2;
                            if (count > 150) {
                                count = 0;
                                facing = 0;
                                elapsed2++;
                                mode = 0;
                                frame = 8;
                                break;
                            }
                            // Right-hand probe offset comes from tiaoFramePos row 8, the idle
                            // frame for this state.
                            if (game.map.getMoveType(posX + game.tiaoFramePos[8][2], posY) == 1
                                    && !game.map.isCollision(posX + game.tiaoFramePos[8][2], posY)) {

                            } else {
                                facing = 0;
                                elapsed2++;
                                mode = 0;
                                frame = 8;
                            }
                        }
                        break;
                    }
                    case 2: {
                        // Frames 3 and 4 play once, then the character returns to idle frame 8.
                        if (frame < 3 || frame > 4) {
                            frame = 3;
                        }
                        if (frame == 4 && frameTick >= 2) { // 末帧播完后切回站立
                            elapsed2++;
                            mode = 0;
                            frame = 8;
                        }
                        break;
                    }
                    case 3: {
                        stepCount++;
                        if (stepCount > 3) {
                            stepCount = 0;
                            game.playerTurn = true;
                            game.battleId = state;
                            game.spawnBattleEnemies();
                            game.enemyIndex = enemyIndex;
                            elapsed2++;
                            mode = 0;
                            frame = 8;
                            game.hero.saveState();
                            break;
                        }
                        // The shake holds frame 0.
                        frame = 0;
                        if (facing == 0) {
                            if (game.map.getMoveType(posX + game.tiaoFramePos[8][2], posY) == 1
                                    && !game.map.isCollision(posX + game.tiaoFramePos[8][2], posY)) {
                                if (stepCount % 2 == 0) {
                                    posX = posX + 2 + stepCount;
                                } else {
                                    posX -= 2;
                                }
                            }
                        } else {
                            if (game.map.getMoveType(posX, posY) == 1
                                    && !game.map.isCollision(posX, posY)) {
                                if (stepCount % 2 == 0) {
                                    posX = posX - 2 - stepCount;
                                } else {
                                    posX += 2;
                                }
                            }
                        }
                        break;
                    }
                    case 4: {
                        // Loops frames 1 and 2 in place.
                        if (frame < 1 || frame > 2) {
                            frame = 1;
                        }
                        break;
                    }
                    case 5: {
                        // Frames 10, 11 and 12 play once, then paused holds frame 12.
                        if (frame < 10 || frame > 12) {
                            frame = 10;
                        }
                        if (frame == 12) {
                            paused = true;
                        }
                        break;
                    }
                    case 6: {
                        // Holds frame 0, the same frame as the shake.
                        frame = 0;
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 5:
                if (mode != 2) {
                    frameTick++;
                    if (frameTick > 2) {
                        frameTick = 0;
                        if (mode == 1) {
                            if (!walkBackward) {
                                frame++;
                            } else {
                                frame--;
                            }
                        } else {
                            frame++;
                        }
                    }
                } else {
                    frameTick++;
                    if (frameTick > 2) {
                        frameTick = 0;
                        if (mode == 1) {
                            if (!walkBackward) {
                                frame++;
                            } else {
                                frame--;
                            }
                        } else {
                            frame++;
                        }
                    }
                }
                switch (mode) {
                    case 0: {
                        // Idle loops frames 3 and 4.
                        if (frame < 3 || frame > 4) {
                            frame = 3;
                        }
                        elapsed2++;
                        if (elapsed2 > 20) {
                            elapsed2 = 0;
                        }
                        break;
                    }
                    case 1: {
                        // Same 1,2,1,0 ping-pong as state 2.
                        if (frame < 0) {
                            frame = 1;
                            walkBackward = false;
                        }
                        if (frame > 2) {
                            frame = 1;
                            walkBackward = true;
                        }
                        if (facing == 0) {
                            posX -= 2;
                            count += 2;
                            if (count > 150) {
                                count = 0;
                                facing = 1;
                                elapsed2++;
                                mode = 0;
                                break;
                            }
                            if (game.map.getMoveType(posX, posY) == 1
                                    && !game.map.isCollision(posX, posY)) {

                            } else {
                                facing = 1;
                                elapsed2++;
                                mode = 0;
                                frame = 3;
                            }
                        } else {
                            posX += 2;
                            count += 2;
                            if (count > 150) {
                                count = 0;
                                facing = 0;
                                elapsed2++;
                                mode = 0;
                                frame = 3;
                                break;
                            }
                            // Right-hand probe offset comes from hengFramePos row 3, the idle
                            // frame for this state.
                            if (game.map.getMoveType(posX + game.hengFramePos[3][2], posY) == 1
                                    && !game.map.isCollision(posX + game.hengFramePos[3][2], posY)) {

                            } else {
                                facing = 0;
                                elapsed2++;
                                mode = 0;
                                frame = 3;
                            }
                        }
                        break;
                    }
                    case 2: {
                        // Frames 5, 6 and 7 play once, 9 ticks in all, then the character returns
                        // to idle frame 3.
                        if (frame < 5 || frame > 7) {
                            frame = 5;
                        }
                        if (frame == 7 && frameTick >= 2) { // 末帧播完后切回站立
                            elapsed2++;
                            mode = 0;
                            frame = 3;
                        }
                        break;
                    }
                    case 3: {
                        stepCount++;
                        if (stepCount > 3) {
                            stepCount = 0;
                            game.playerTurn = true;
                            game.battleId = state;
                            game.spawnBattleEnemies();
                            game.enemyIndex = enemyIndex;
                            elapsed2++;
                            mode = 0;
                            frame = 3;
                            game.hero.saveState();
                            break;
                        }
                        // The shake holds frame 8.
                        frame = 8;
                        if (facing == 0) {
                            if (game.map.getMoveType(posX + game.hengFramePos[3][2], posY) == 1
                                    && !game.map.isCollision(posX + game.hengFramePos[3][2], posY)) {
                                if (stepCount % 2 == 0) {
                                    posX = posX + 2 + stepCount;
                                } else {
                                    posX -= 2;
                                }
                            }
                        } else {
                            if (game.map.getMoveType(posX, posY) == 1
                                    && !game.map.isCollision(posX, posY)) {
                                if (stepCount % 2 == 0) {
                                    posX = posX - 2 - stepCount;
                                } else {
                                    posX += 2;
                                }
                            }
                        }
                        break;
                    }
                    case 4: {
                        // Mode 4 loops the same frames 5..7 that mode 2 plays once.
                        if (frame < 5 || frame > 7) {
                            frame = 5;
                        }
                        break;
                    }
                    case 5: {
                        // Frames 9, 10 and 11 play once, then paused holds frame 11.
                        if (frame < 9 || frame > 11) {
                            frame = 9;
                        }
                        if (frame == 11) {
                            paused = true;
                        }
                        break;
                    }
                    case 6: {
                        frame = 8;
                        break;
                    }
                    default:
                        break;
                }
                break;
            // Same frame ranges as state 5; only the probe table differs.
            case 6:
                if (mode != 2) {
                    frameTick++;
                    if (frameTick > 2) {
                        frameTick = 0;
                        if (mode == 1) {
                            if (!walkBackward) {
                                frame++;
                            } else {
                                frame--;
                            }
                        } else {
                            frame++;
                        }
                    }
                } else {
                    frameTick++;
                    if (frameTick > 2) {
                        frameTick = 0;
                        if (mode == 1) {
                            if (!walkBackward) {
                                frame++;
                            } else {
                                frame--;
                            }
                        } else {
                            frame++;
                        }
                    }
                }
                switch (mode) {
                    case 0: {
                        if (frame < 3 || frame > 4) {
                            frame = 3;
                        }
                        elapsed2++;
                        if (elapsed2 > 20) {
                            elapsed2 = 0;
                        }
                        break;
                    }
                    case 1: {
                        if (frame < 0) {
                            frame = 1;
                            walkBackward = false;
                        }
                        if (frame > 2) {
                            frame = 1;
                            walkBackward = true;
                        }
                        if (facing == 0) {
                            posX -= 2;
                            count += 2;
                            if (count > 150) {
                                count = 0;
                                facing = 1;
                                elapsed2++;
                                mode = 0;
                                break;
                            }
                            if (game.map.getMoveType(posX, posY) == 1
                                    && !game.map.isCollision(posX, posY)) {

                            } else {
                                facing = 1;
                                elapsed2++;
                                mode = 0;
                                frame = 3;
                            }
                        } else {
                            posX += 2;
                            count += 2;
                            if (count > 150) {
                                count = 0;
                                facing = 0;
                                elapsed2++;
                                mode = 0;
                                frame = 3;
                                break;
                            }
                            // Right-hand probe offset comes from haFramePos row 3, the idle frame
                            // for this state.
                            if (game.map.getMoveType(posX + game.haFramePos[3][2], posY) == 1
                                    && !game.map.isCollision(posX + game.haFramePos[3][2], posY)) {

                            } else {
                                facing = 0;
                                elapsed2++;
                                mode = 0;
                                frame = 3;
                            }
                        }
                        break;
                    }
                    case 2: {
                        if (frame < 5 || frame > 7) {
                            frame = 5;
                        }
                        if (frame == 7 && frameTick >= 2) { // 末帧播完后切回站立
                            elapsed2++;
                            mode = 0;
                            frame = 3;
                        }
                        break;
                    }
                    case 3: {
                        stepCount++;
                        if (stepCount > 3) {
                            stepCount = 0;
                            game.playerTurn = true;
                            game.battleId = state;
                            game.spawnBattleEnemies();
                            game.enemyIndex = enemyIndex;
                            elapsed2++;
                            mode = 0;
                            frame = 3;
                            game.hero.saveState();
                            break;
                        }
                        frame = 8;
                        if (facing == 0) {
                            if (game.map.getMoveType(posX + game.haFramePos[3][2], posY) == 1
                                    && !game.map.isCollision(posX + game.haFramePos[3][2], posY)) {
                                if (stepCount % 2 == 0) {
                                    posX = posX + 2 + stepCount;
                                } else {
                                    posX -= 2;
                                }
                            }
                        } else {
                            if (game.map.getMoveType(posX, posY) == 1
                                    && !game.map.isCollision(posX, posY)) {
                                if (stepCount % 2 == 0) {
                                    posX = posX - 2 - stepCount;
                                } else {
                                    posX += 2;
                                }
                            }
                        }
                        break;
                    }
                    case 4: {
                        if (frame < 5 || frame > 7) {
                            frame = 5;
                        }
                        break;
                    }
                    case 5: {
                        if (frame < 9 || frame > 11) {
                            frame = 9;
                        }
                        if (frame == 11) {
                            paused = true;
                        }
                        break;
                    }
                    case 6: {
                        frame = 8;
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 7:
                // Mode 5 here steps the frame every 9 ticks instead of 3.
                if (mode != 5) {
                    frameTick++;
                    if (frameTick > 2) {
                        frameTick = 0;
                        frame++;
                    }
                } else {
                    frameTick++;
                    if (frameTick > 8) {
                        frameTick = 0;
                        frame++;
                    }
                }
                switch (mode) {
                    case 0: {
                        // Idle loops frames 0 and 1.
                        if (frame < 0 || frame > 1) {
                            frame = 0;
                        }
                        elapsed2++;
                        if (elapsed2 > 20) {
                            elapsed2 = 0;
                        }
                        break;
                    }
                    case 1: {
                        // Walk loops frames 2 and 3, forward only; this state does not use the
                        // ping-pong.
                        if (frame < 2 || frame > 3) {
                            frame = 2;
                        }
                        if (facing == 0) {
                            posX -= 2;
                            count += 2;
                            if (count > 150) {
                                count = 0;
                                facing = 1;
                                elapsed2++;
                                mode = 0;
                                break;
                            }
                            if (game.map.getMoveType(posX, posY) == 1
                                    && !game.map.isCollision(posX, posY)) {

                            } else {
                                facing = 1;
                                elapsed2++;
                                mode = 0;
                                frame = 0;
                            }
                        } else {
                            posX += 2;
                            count += 2;
                            if (count > 150) {
                                count = 0;
                                facing = 0;
                                elapsed2++;
                                mode = 0;
                                frame = 0;
                                break;
                            }
                            // Right-hand probe offset comes from snakeFramePos row 0, the idle
                            // frame for this state.
                            if (game.map.getMoveType(posX + game.snakeFramePos[0][2], posY) == 1
                                    && !game.map.isCollision(posX + game.snakeFramePos[0][2], posY)) {

                            } else {
                                facing = 0;
                                elapsed2++;
                                mode = 0;
                                frame = 0;
                            }
                        }
                        break;
                    }
                    case 2: {
                        // Frames 8, 9 and 10 play once, then the character returns to idle frame
                        // 0.
                        if (frame < 8 || frame > 10) {
                            frame = 8;
                        }
                        if (frame == 10 && frameTick >= 2) { // 末帧播完后切回站立
                            elapsed2++;
                            mode = 0;
                            frame = 0;
                        }
                        break;
                    }
                    case 3: {
                        stepCount++;
                        if (stepCount > 3) {
                            stepCount = 0;
                            game.playerTurn = true;
                            game.battleId = state;
                            game.spawnBattleEnemies();
                            game.enemyIndex = enemyIndex;
                            elapsed2++;
                            mode = 0;
                            frame = 0;
                            game.hero.saveState();
                            break;
                        }
                        // The shake holds frame 6.
                        frame = 6;
                        if (facing == 0) {
                            if (game.map.getMoveType(posX + game.snakeFramePos[0][2], posY) == 1
                                    && !game.map.isCollision(posX + game.snakeFramePos[0][2], posY)) {
                                if (stepCount % 2 == 0) {
                                    posX = posX + 2 + stepCount;
                                } else {
                                    posX -= 2;
                                }
                            }
                        } else {
                            if (game.map.getMoveType(posX, posY) == 1
                                    && !game.map.isCollision(posX, posY)) {
                                if (stepCount % 2 == 0) {
                                    posX = posX - 2 - stepCount;
                                } else {
                                    posX += 2;
                                }
                            }
                        }
                        break;
                    }
                    case 4: {
                        // Loops frames 4 and 5 in place.
                        if (frame < 4 || frame > 5) {
                            frame = 4;
                        }
                        break;
                    }
                    case 5: {
                        // frame is forced to 7 every tick in this mode, so the timer step above
                        // has no visible effect.
                        frame = 7;
                        if (frame == 11) {
                            paused = true;
                        }
                        break;
                    }
                    case 6: {
                        frame = 6;
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 8:
                if (mode != 2) {
                    frameTick++;
                    if (frameTick > 2) {
                        frameTick = 0;
                        if (mode == 1) {
                            if (!walkBackward) {
                                frame++;
                            } else {
                                frame--;
                            }
                        } else {
                            frame++;
                        }
                    }
                } else {
                    frameTick++;
                    if (frameTick > 2) {
                        frameTick = 0;
                        if (mode == 1) {
                            if (!walkBackward) {
                                frame++;
                            } else {
                                frame--;
                            }
                        } else {
                            frame++;
                        }
                    }
                }
                switch (mode) {
                    case 0: {
                        // Idle loops frames 0 and 1.
                        if (frame < 0 || frame > 1) {
                            frame = 0;
                        }
                        elapsed2++;
                        if (elapsed2 > 20) {
                            elapsed2 = 0;
                        }
                        break;
                    }
                    case 1: {
                        // Ping-pong over 6..8 centred on 7: 7,8,7,6. Idle frames 0 and 1 are below
                        // 6, so entering walk starts on 7 heading up.
                        if (frame < 6) {
                            frame = 7;
                            walkBackward = false;
                        }
                        if (frame > 8) {
                            frame = 7;
                            walkBackward = true;
                        }
                        if (facing == 0) {
                            posX -= 2;
                            count += 2;
                            if (count > 150) {
                                count = 0;
                                facing = 1;
                                elapsed2++;
                                mode = 0;
                                break;
                            }
                            if (game.map.getMoveType(posX, posY) == 1
                                    && !game.map.isCollision(posX, posY)) {

                            } else {
                                facing = 1;
                                elapsed2++;
                                mode = 0;
                                frame = 0;
                            }
                        } else {
                            posX += 2;
                            count += 2;
                            if (count > 150) {
                                count = 0;
                                facing = 0;
                                elapsed2++;
                                mode = 0;
                                frame = 0;
                                break;
                            }
                            // Right-hand probe offset comes from robbitFramePos row 0, the idle
                            // frame for this state.
                            if (game.map.getMoveType(posX + game.robbitFramePos[0][2], posY) == 1
                                    && !game.map.isCollision(posX + game.robbitFramePos[0][2], posY)) {

                            } else {
                                facing = 0;
                                elapsed2++;
                                mode = 0;
                                frame = 0;
                            }
                        }
                        break;
                    }
                    case 2: {
                        // Frames 2 and 3 play once, then the character returns to idle frame 0.
                        if (frame < 2 || frame > 3) {
                            frame = 2;
                        }
                        if (frame == 3 && frameTick >= 2) { // 末帧播完后切回站立
                            elapsed2++;
                            mode = 0;
                            frame = 0;
                        }
                        break;
                    }
                    case 3: {
                        stepCount++;
                        if (stepCount > 3) {
                            stepCount = 0;
                            game.playerTurn = true;
                            game.battleId = state;
                            game.spawnBattleEnemies();
                            game.enemyIndex = enemyIndex;
                            elapsed2++;
                            mode = 0;
                            frame = 0;
                            game.hero.saveState();
                            break;
                        }
                        // The shake holds frame 5.
                        frame = 5;
                        if (facing == 0) {
                            if (game.map.getMoveType(posX + game.robbitFramePos[0][2], posY) == 1
                                    && !game.map.isCollision(posX + game.robbitFramePos[0][2], posY)) {
                                if (stepCount % 2 == 0) {
                                    posX = posX + 2 + stepCount;
                                } else {
                                    posX -= 2;
                                }
                            }
                        } else {
                            if (game.map.getMoveType(posX, posY) == 1
                                    && !game.map.isCollision(posX, posY)) {
                                if (stepCount % 2 == 0) {
                                    posX = posX - 2 - stepCount;
                                } else {
                                    posX += 2;
                                }
                            }
                        }
                        break;
                    }
                    case 4: {
                        // Loops frames 4 and 5 in place.
                        if (frame < 4 || frame > 5) {
                            frame = 4;
                        }
                        break;
                    }
                    case 5: {
                        // Frames 9 and 10 play once, then paused holds frame 10.
                        if (frame < 9 || frame > 10) {
                            frame = 9;
                        }
                        if (frame == 10) {
                            paused = true;
                        }
                        break;
                    }
                    case 6: {
                        frame = 5;
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 9:
                if (mode != 2) {
                    frameTick++;
                    if (frameTick > 2) {
                        frameTick = 0;
                        if (mode == 1) {
                            if (!walkBackward) {
                                frame++;
                            } else {
                                frame--;
                            }
                        } else {
                            frame++;
                        }
                    }
                } else {
                    frameTick++;
                    if (frameTick > 2) {
                        frameTick = 0;
                        if (mode == 1) {
                            if (!walkBackward) {
                                frame++;
                            } else {
                                frame--;
                            }
                        } else {
                            frame++;
                        }
                    }
                }
                switch (mode) {
                    case 0: {
                        // Idle loops frames 4 and 5.
                        if (frame < 4 || frame > 5) {
                            frame = 4;
                        }
                        elapsed2++;
                        if (elapsed2 > 20) {
                            elapsed2 = 0;
                            break;
                        }
                        break;
                    }
                    case 1: {
                        // Same 1,2,1,0 ping-pong as state 2.
                        if (frame < 0) {
                            frame = 1;
                            walkBackward = false;
                        }
                        if (frame > 2) {
                            frame = 1;
                            walkBackward = true;
                        }
                        if (facing == 0) {
                            posX -= 2;
                            count += 2;
                            if (count > 150) {
                                count = 0;
                                facing = 1;
                                elapsed2++;
                                mode = 0;
                                break;
                            }
                            if (game.map.getMoveType(posX, posY) == 1
                                    && !game.map.isCollision(posX, posY)) {

                            } else {
                                facing = 1;
                                elapsed2++;
                                mode = 0;
                                frame = 4;
                                break;
                            }
                        } else {
                            posX += 2;
                            count += 2;
                            if (count > 150) {
                                count = 0;
                                facing = 0;
                                elapsed2++;
                                mode = 0;
                                frame = 4;
                                break;
                            }
                            // Right-hand probe offset comes from monkeyKingFramePos row 4, the
                            // idle frame for this state.
                            if (game.map.getMoveType(posX + game.monkeyKingFramePos[4][2], posY) == 1
                                    && !game.map.isCollision(posX + game.monkeyKingFramePos[4][2], posY)) {

                            } else {
                                facing = 0;
                                elapsed2++;
                                mode = 0;
                                frame = 4;
                                break;
                            }
                        }
                        break;
                    }
                    case 2: {
                        // Frames 8 to 12 play once, 15 ticks in all.
                        if (frame < 8 || frame > 12) {
                            frame = 8;
                        }
                        if (frame == 12 && frameTick >= 2) { // 末帧播完后切回站立
                            elapsed2++;
                            mode = 0;
                            // Frame 0 lies outside idle range 4..5, so the idle clamp on a later
                            // tick moves it to 4.
                            frame = 0;
                            break;
                        }
                        break;
                    }
                    case 3: {
                        stepCount++;
                        if (stepCount > 3) {
                            stepCount = 0;
                            game.playerTurn = true;
                            game.battleId = state;
                            game.spawnBattleEnemies();
                            game.enemyIndex = enemyIndex;
                            elapsed2++;
                            mode = 0;
                            frame = 4;
                            game.hero.saveState();
                            break;
                        }
                        // The shake holds frame 3.
                        frame = 3;
                        if (facing == 0) {
                            if (game.map.getMoveType(posX + game.monkeyKingFramePos[4][2], posY) == 1
                                    && !game.map.isCollision(posX + game.monkeyKingFramePos[4][2], posY)) {
                                if (stepCount % 2 == 0) {
                                    posX = posX + 2 + stepCount;
                                } else {
                                    posX -= 2;
                                }
                            }
                        } else {
                            if (game.map.getMoveType(posX, posY) == 1
                                    && !game.map.isCollision(posX, posY)) {
                                if (stepCount % 2 == 0) {
                                    posX = posX - 2 - stepCount;
                                } else {
                                    posX += 2;
                                }
                            }
                        }
                        break;
                    }
                    case 4: {
                        // Loops frames 5, 6 and 7 in place.
                        if (frame < 5 || frame > 7) {
                            frame = 5;
                        }
                        break;
                    }
                    case 5: {
                        // Frames 13, 14 and 15 play once, then paused holds frame 15.
                        if (frame < 13 || frame > 15) {
                            frame = 13;
                        }
                        if (frame == 15) {
                            paused = true;
                        }
                        break;
                    }
                    case 6: {
                        // Holds frame 3, the same frame as the shake.
                        frame = 3;
                        break;
                    }
                    default:
                        break;
                }
                break;
        }
    }

    // Starts this enemy's attack run and the hero's block window unless already started or blocked; when paused, only marks both flags done.
    protected final void startAttack() {
        // The paused check comes first, so while paused the player guard below is never evaluated
        // and no random number is drawn.
        if (!this.paused) {
            switch (this.state) {
                case 0: {
                    // done is tested first, so a second call before something clears it does
                    // nothing. State 12, a locked player, or mode 3 or 5 also blocks the trigger.
                    if (!this.done && this.game.hero.getState() != 12 && !this.game.hero.finished && this.mode != 3 && this.mode != 5) {
                        // Setting done here makes every later call in this level a no-op until
                        // done is cleared elsewhere.
                        this.done = true;
                        this.game.hero.canBlock = true;
                        // Restarts the player's frame count at 0 for the triggered action.
                        this.game.hero.subStep = 0;
                        // Math.abs of nextInt() % 100 lies in 0..99, so the test holds for 81..99,
                        // which is 19 of 100 values. The call advances the shared generator either
                        // way.
                        if (Math.abs(this.game.random.nextInt() % 100) > 80) {
                            this.mode = 1;
                            break;
                        }
                        this.mode = 1;
                    }
                    break;
                }
                // Level 1 draws no random number, so each trigger here advances the generator one
                // step less than on the other levels.
                case 1: {
                    if (!this.done && this.game.hero.getState() != 12 && !this.game.hero.finished && this.mode != 3 && this.mode != 5) {
                        this.done = true;
                        this.game.hero.canBlock = true;
                        this.game.hero.subStep = 0;
                        this.mode = 1;
                    }
                    break;
                }
                case 2: {
                    if (!this.done && this.game.hero.getState() != 12 && !this.game.hero.finished && this.mode != 3 && this.mode != 5) {
                        this.done = true;
                        this.game.hero.canBlock = true;
                        this.game.hero.subStep = 0;
                        if (Math.abs(this.game.random.nextInt() % 100) > 80) {
                            this.mode = 1;
                            break;
                        }
                        this.mode = 1;
                    }
                    break;
                }
                case 3: {
                    if (!this.done && this.game.hero.getState() != 12 && !this.game.hero.finished && this.mode != 3 && this.mode != 5) {
                        this.done = true;
                        this.game.hero.canBlock = true;
                        this.game.hero.subStep = 0;
                        if (Math.abs(this.game.random.nextInt() % 100) > 80) {
                            this.mode = 1;
                            break;
                        }
                        this.mode = 1;
                    }
                    break;
                }
                case 4: {
                    if (!this.done && this.game.hero.getState() != 12 && !this.game.hero.finished && this.mode != 3 && this.mode != 5) {
                        this.done = true;
                        this.game.hero.canBlock = true;
                        this.game.hero.subStep = 0;
                        if (Math.abs(this.game.random.nextInt() % 100) > 80) {
                            this.mode = 1;
                            break;
                        }
                        this.mode = 1;
                    }
                    break;
                }
                case 5: {
                    if (!this.done && this.game.hero.getState() != 12 && !this.game.hero.finished && this.mode != 3 && this.mode != 5) {
                        this.done = true;
                        this.game.hero.canBlock = true;
                        this.game.hero.subStep = 0;
                        if (Math.abs(this.game.random.nextInt() % 100) > 80) {
                            this.mode = 1;
                            break;
                        }
                        this.mode = 1;
                    }
                    break;
                }
                case 6: {
                    if (!this.done && this.game.hero.getState() != 12 && !this.game.hero.finished && this.mode != 3 && this.mode != 5) {
                        this.done = true;
                        this.game.hero.canBlock = true;
                        this.game.hero.subStep = 0;
                        if (Math.abs(this.game.random.nextInt() % 100) > 80) {
                            this.mode = 1;
                            break;
                        }
                        this.mode = 1;
                    }
                    break;
                }
                case 7: {
                    if (!this.done && this.game.hero.getState() != 12 && !this.game.hero.finished && this.mode != 3 && this.mode != 5) {
                        this.done = true;
                        this.game.hero.canBlock = true;
                        this.game.hero.subStep = 0;
                        if (Math.abs(this.game.random.nextInt() % 100) > 80) {
                            this.mode = 1;
                            break;
                        }
                        this.mode = 1;
                    }
                    break;
                }
                case 8: {
                    if (!this.done && this.game.hero.getState() != 12 && !this.game.hero.finished && this.mode != 3 && this.mode != 5) {
                        this.done = true;
                        this.game.hero.canBlock = true;
                        this.game.hero.subStep = 0;
                        if (Math.abs(this.game.random.nextInt() % 100) > 80) {
                            this.mode = 1;
                            break;
                        }
                        this.mode = 1;
                    }
                    break;
                }
                case 9: {
                    if (!this.done && this.game.hero.getState() != 12 && !this.game.hero.finished && this.mode != 3 && this.mode != 5) {
                        this.done = true;
                        this.game.hero.canBlock = true;
                        this.game.hero.subStep = 0;
                        if (Math.abs(this.game.random.nextInt() % 100) > 80) {
                            this.mode = 1;
                            break;
                        }
                        this.mode = 1;
                    }
                    break;
                }
                // Levels outside 0..9 ignore the trigger and leave done and mode unchanged.
                default: {
                    break;
                }
            }
            // Returning here keeps the paused-only flag writes below from running after a normal
            // trigger.
            return;
        }
        // A call while paused sets done without touching the player, so triggering stays blocked
        // after unpausing until done is cleared.
        this.done = true;
        this.turnDone = true;
    }

	// Advances one tick of the enemy: 'state' picks the enemy type and its frame tables,
	// 'mode' the action (0 idle, 1 attack run, 2 strike, 3 knockback, 4 guard, 5 dying, 6 being hit).
	protected final void updateState() {
	        // Nothing moves, animates or rolls while paused. The dying modes set it, and this
	        // method never clears it.
	        if (!paused) {
	            switch (state) {
	                case 0:
	                    // frameTick runs 1, 2, 3 and the frame advances on the third call, so each
	                    // animation frame shows for three ticks. The range check in each mode then
	                    // wraps the frame into that mode's own span.
	                    frameTick++;
	                    if (frameTick > 2) {
	                        frameTick = 0;
	                        frame++;
	                    }
	                    switch (mode) {
	                        case 0:
	                            // Idle loops frames 9 and 10. When the advance reaches 11, or the
	                            // frame arrives from another mode, it is put back to 9.
	                            if (frame < 9 || frame > 10)
	                                frame = 9;
	                            // elapsed2 cycles through 0..20, 21 ticks per round; it is not
	                            // read in this method.
	                            elapsed2++;
	                            if (elapsed2 > 20)
	                                elapsed2 = 0;
	                            break;

	                        case 1:
	                            if (frame < 0 || frame > 2)
	                                frame = 0;
	                            // With facing 1 the enemy closes in. posY moves 5 a tick and is
	                            // snapped onto the player's y rather than past it, and posX grows
	                            // by 10 a tick until the hit boxes overlap.
	                            if (facing == 1) {
	                                // run towards the player until the hit boxes overlap
	                                if (posY > game.hero.getPosY()) {
	                                    // The second y check cannot undo this one. After the snap
	                                    // posY equals the target, and without the snap posY is
	                                    // still above it.
	                                    posY -= 5;
	                                    if (posY < game.hero.getPosY())
	                                        posY = game.hero.getPosY();
	                                }
	                                if (posY < game.hero.getPosY()) {
	                                    posY += 5;
	                                    if (posY > game.hero.getPosY())
	                                        posY = game.hero.getPosY();
	                                }
	                                // The enemy box sits at posX plus the per-facing frame offset
	                                // and takes its width and height from columns 2 and 3 of the
	                                // frame's row. The player box comes from the player's own
	                                // getters.
	                                if (GraphicsUtil.isRectOverlapping(posX + game.windyOffset[facing][frame], posY, game.windyFramePos[frame][2], game.windyFramePos[frame][3], game.hero.getPosX(), game.hero.getPosY(), game.hero.getHitW(), game.hero.getHitH(), 1)) {
	                                    // Contact starts the strike at once. For this type the
	                                    // damage is dealt on this same tick, not later in the
	                                    // strike animation.
	                                    mode = 2;
	                                    frame = 11;
	                                    // A player in state 8 takes no damage and gets no number
	                                    // shown, though the strike still plays.
	                                    if (game.hero.getState() != 8) {
	                                        // Damage is attackPower plus game.turnRoll. With
	                                        // attackPower 30 and turnRoll 6 the gauge drops by 36,
	                                        // and the number uses the larger style because
	                                        // turnRoll is not under 5.
	                                        game.hero.gaugeCurrent -= attackPower + game.turnRoll;
	                                        if (game.turnRoll < 5) {
	                                            // The small style (15, 19, 0) is used for turnRoll
	                                            // below 5 and the larger style (23, 28, 1)
	                                            // otherwise. The text is placed at the player's
	                                            // effect x plus half its hit width, one hit height
	                                            // above its posY.
	                                            FloatingText text = new FloatingText(attackPower + game.turnRoll, game.hero.getEffectX() + game.hero.getHitW() / 2, game.hero.getPosY() - game.hero.getHitH(), 15, 19, 0, game);
	                                            game.effects.addElement(text);
	                                        } else {
	                                            FloatingText text = new FloatingText(attackPower + game.turnRoll, game.hero.getEffectX() + game.hero.getHitW() / 2, game.hero.getPosY() - game.hero.getHitH(), 23, 28, 1, game);
	                                            game.effects.addElement(text);
	                                        }
	                                        // The player goes to state 12 once the gauge is zero
	                                        // or below, otherwise to state 11. The gauge is not
	                                        // clamped at zero here.
	                                        if(game.hero.gaugeCurrent<=0){
	                                            game.hero.setState(((byte) (12)));
	                                        }
	                                        else{
	                                            game.hero.setState(((byte) (11)));
	                                        }
	                                    }
	                                } else {
	                                    // With no contact yet, the enemy steps 10 along x and
	                                    // tests again next tick.
	                                    posX += 10;
	                                }
	                            } else {
	                                // walk back to the start position
	                                if (posY > baseY) {
	                                    // Heading home, posY moves 5 a tick toward baseY and posX
	                                    // steps down 10 while it is right of baseX. Each step is
	                                    // snapped so it does not pass the base.
	                                    posY -= 5;
	                                    if (posY < baseY)
	                                        posY = baseY;
	                                }
	                                if (posY < baseY) {
	                                    posY += 5;
	                                    if (posY > baseY)
	                                        posY = baseY;
	                                }
	                                if (posX > baseX) {
	                                    posX -= 10;
	                                    if (posX < baseX)
	                                        posX = baseX;
	                                }
	                                if (posX < baseX) {
	                                    posY += 10;
	                                    if (posX > baseX)
	                                        posX = baseX;
	                                }
	                                // Only an exact match on both axes ends the return. The enemy
	                                // then goes idle, facing resets to 1 for the next attack run,
	                                // and turnDone is raised; this method never clears turnDone.
	                                if (posX == baseX && posY == baseY) {
	                                    mode = 0;
	                                    facing = 1;
	                                    turnDone = true;
	                                }
	                            }
	                            break;

	                        case 2:
	                            if (frame < 11 || frame > 12)
	                                frame = 11;
	                            // The strike holds frame 12 for its full three ticks. Run mode
	                            // then takes over with facing 0, so the enemy walks home after
	                            // every strike.
	                            if (frame == 12 && frameTick >= 2) {
	                                mode = 1;
	                                facing = 0;
	                                // Frame 0 is inside the run span 0..2, so the run starts on
	                                // its first frame.
	                                frame = 0;
	                            }
	                            break;

	                        case 3:
	                            // Knockback lasts nine calls. For eight ticks the enemy drifts 2
	                            // units, 16 in all; on the ninth, stepCount passes 8 and the enemy
	                            // snaps back to its base in idle.
	                            stepCount++;
	                            if (stepCount > 8) {
	                                stepCount = 0;
	                                mode = 0;
	                                frame = 9;
	                                posX = baseX;
	                                posY = baseY;
	                                // Leaving by break skips the drift, so the snap to base is not
	                                // followed by a 2-unit move on the same tick.
	                                break;
	                            }
	                            frame = 3;
	                            // facing 0 drifts the enemy toward larger x, facing 1 toward
	                            // smaller x.
	                            if (facing == 0) {
	                                posX += 2;
	                            } else {
	                                posX -= 2;
	                                // This keeps the drawn left edge (posX + frame offset +
	                                // game.offsetX) from going below 0. With offset -5, offsetX 0
	                                // and posX 3, the step gives 1 and an edge of -4, so posX
	                                // becomes 5 and the edge lands on 0.
	                                if (posX + game.windyOffset[facing][frame] + game.offsetX < 0)
	                                    posX = -game.windyOffset[facing][frame] - game.offsetX;
	                            }
	                            break;

	                        case 4:
	                            // The guard keeps frames 4 and 5 while the frame is in that span;
	                            // any other frame is set to 0.
	                            if (frame >= 4 && frame <= 5)
	                                break;
	                            frame = 0;
	                            break;

	                        case 5:
	                            if (frame < 6 || frame > 8)
	                                frame = 6;
	                            // The last dying frame is held for three ticks. Frame 8 arrives
	                            // with frameTick 0, and this check passes two ticks later at
	                            // frameTick 2, before the next advance would wrap the frame back
	                            // to 6. paused is then set, so these rolls run exactly once.
	                            if (frame == 8 && frameTick >= 2) {
	                                // dead: roll the coin and item drops
	                                paused = true;
	                                // "% 100 > 50" passes for 51..99, a 49 in 100 chance; goldDrop
	                                // then takes 2..4. Every roll draws a fresh number from
	                                // game.random, so chained rolls are independent.
	                                if (Math.abs(game.random.nextInt()) % 100 > 50)
	                                    goldDrop = Math.abs(game.random.nextInt()) % 3 + 2;
	                                if (game.stageIndex == 3) {
	                                    // While skill entry 10 is listed and not completed, a
	                                    // stage-3 kill rolls only for dropType 10, which passes
	                                    // for 29 of 100 values ("> 70"). The break after it leaves
	                                    // the mode switch even when that roll fails, so the
	                                    // ordinary drops below are skipped.
	                                    if (game.skills.containsTask(10) && !game.skills.finished[game.skills.indexOfTask(10)]) {
	                                        if (Math.abs(game.random.nextInt()) % 100 > 70)
	                                            dropType = 10;
	                                        // This break leaves the mode switch, not the state
	                                        // switch. The hit box refresh after the switch
	                                        // therefore still runs on the killing tick.
	                                        break;
	                                    }
	                                    // The rolls chain. dropType 3 comes at 9 in 100; otherwise
	                                    // a new roll gives dropType 0 at 19 in 100, about 17 in
	                                    // 100 overall (0.91 × 0.19). When nothing passes, dropType
	                                    // keeps its earlier value, and 0 is itself one of the
	                                    // values assigned.
	                                    if (Math.abs(game.random.nextInt()) % 100 > 90) {
	                                        dropType = 3;
	                                        break;
	                                    }
	                                    if (Math.abs(game.random.nextInt()) % 100 > 80)
	                                        dropType = 0;
	                                    break;
	                                }
	                                if (game.stageIndex == 2) {
	                                    if (game.skills.containsTask(4) && !game.skills.finished[game.skills.indexOfTask(4)]) {
	                                        if (Math.abs(game.random.nextInt()) % 100 > 50)
	                                            dropType = 8;
	                                        break;
	                                    }
	                                    if (Math.abs(game.random.nextInt()) % 100 > 90) {
	                                        dropType = 3;
	                                        break;
	                                    }
	                                    if (Math.abs(game.random.nextInt()) % 100 > 80)
	                                        dropType = 0;
	                                    break;
	                                }
	                                if (Math.abs(game.random.nextInt()) % 100 > 90) {
	                                    dropType = 3;
	                                    break;
	                                }
	                                if (Math.abs(game.random.nextInt()) % 100 > 80)
	                                    dropType = 0;
	                            }
	                            break;

	                        case 6:
	                            frame = 3;
	                            // Being hit runs on a fixed clock. hidden turns true at tick 4,
	                            // damage lands at tick 21, and at tick 29 the enemy either dies or
	                            // goes idle.
	                            actionTick++;
	                            if (actionTick == 4) {
	                                hidden = true;
	                                break;
	                            }
	                            if (actionTick == 21) {
	                                // damageTaken works as the enemy's remaining health. Here it
	                                // drops by hero.iceDamage plus turnRoll, and it is
	                                // tested against zero at tick 29.
	                                damageTaken -= game.hero.iceDamage + game.turnRoll;
	                                // The larger number style is chosen when iceDamage alone
	                                // exceeds 200; turnRoll does not count toward it. The text
	                                // position uses the hit box from the previous tick's refresh.
	                                if (game.hero.iceDamage > 200) {
	                                    FloatingText text = new FloatingText(game.hero.iceDamage + game.turnRoll, posX + hitWidth / 2, posY - hitHeight, 23, 28, 1, game);
	                                    game.effects.addElement(text);
	                                } else {
	                                    FloatingText text = new FloatingText(game.hero.iceDamage + game.turnRoll, posX + hitWidth / 2, posY - hitHeight, 15, 19, 0, game);
	                                    game.effects.addElement(text);
	                                }
	                                // hidden falls back to false on the damage tick, so it stays
	                                // true from tick 4 through tick 20.
	                                hidden = false;
	                                break;
	                            }
	                            if (actionTick == 29) {
	                                // Zero or less sends the enemy to the dying mode. Anything
	                                // above returns it to idle with that health kept.
	                                if (damageTaken <= 0) {
	                                    mode = 5;
	                                } else {
	                                    mode = 0;
	                                }
	                                // -1 makes the next hit read 0 after its first increment,
	                                // which puts the milestones again at 4, 21 and 29.
	                                actionTick = -1;
	                            }
	                            break;
	                    }
	                    // The hit box is refreshed after every mode. On every path through the
	                    // switch, frame must be a valid row of windyFramePos and facing a valid
	                    // first index of windyOffset.
	                    hitWidth = game.windyFramePos[frame][2];
	                    hitHeight = game.windyFramePos[frame][3];
	                    hitOffset = game.windyOffset[facing][frame];
	                    // Each type ends its block with return, so no type falls through into the
	                    // next.
	                    return;

	                case 1:
	                    frameTick++;
	                    if (frameTick > 2) {
	                        frameTick = 0;
	                        frame++;
	                    }
	                    switch (mode) {
	                        case 0:
	                            // Idle loops frames 2 and 3.
	                            if (frame < 2 || frame > 3)
	                                frame = 2;
	                            elapsed2++;
	                            if (elapsed2 > 20)
	                                elapsed2 = 0;
	                            break;

	                        case 1:
	                            // Run loops frames 6 and 7. The frame 0 set on leaving the strike
	                            // is moved to 6 on the next tick.
	                            if (frame < 6 || frame > 7)
	                                frame = 6;
	                            if (facing == 1) {
	                                if (posY > game.hero.getPosY()) {
	                                    posY -= 5;
	                                    if (posY < game.hero.getPosY())
	                                        posY = game.hero.getPosY();
	                                }
	                                if (posY < game.hero.getPosY()) {
	                                    posY += 5;
	                                    if (posY > game.hero.getPosY())
	                                        posY = game.hero.getPosY();
	                                }
	                                // This is the same contact test as type 0 with this type's
	                                // tables, and damage is again dealt on the contact tick.
	                                if (GraphicsUtil.isRectOverlapping(posX + game.monkeyOffset[facing][frame], posY, game.monkeyFramePos[frame][2], game.monkeyFramePos[frame][3], game.hero.getPosX(), game.hero.getPosY(), game.hero.getHitW(), game.hero.getHitH(), 1)) {
	                                    mode = 2;
	                                    // The strike span for this type is 0..1.
	                                    frame = 0;
	                                    if (game.hero.getState() != 8) {
	                                        game.hero.gaugeCurrent -= attackPower + game.turnRoll;
	                                        if (game.turnRoll < 5) {
	                                            FloatingText text = new FloatingText(attackPower + game.turnRoll, game.hero.getEffectX() + game.hero.getHitW() / 2, game.hero.getPosY() - game.hero.getHitH(), 15, 19, 0, game);
	                                            game.effects.addElement(text);
	                                        } else {
	                                            FloatingText text = new FloatingText(attackPower + game.turnRoll, game.hero.getEffectX() + game.hero.getHitW() / 2, game.hero.getPosY() - game.hero.getHitH(), 23, 28, 1, game);
	                                            game.effects.addElement(text);
	                                        }
	                                        if(game.hero.gaugeCurrent<=0){
	                                            game.hero.setState(((byte) (12)));
	                                        }
	                                        else{
	                                            game.hero.setState(((byte) (11)));
	                                        }
	                                    }
	                                } else {
	                                    posX += 10;
	                                }
	                            } else {
	                                if (posY > baseY) {
	                                    posY -= 5;
	                                    if (posY < baseY)
	                                        posY = baseY;
	                                }
	                                if (posY < baseY) {
	                                    posY += 5;
	                                    if (posY > baseY)
	                                        posY = baseY;
	                                }
	                                if (posX > baseX) {
	                                    posX -= 10;
	                                    if (posX < baseX)
	                                        posX = baseX;
	                                }
	                                if (posX < baseX) {
	                                    posY += 10;
	                                    if (posX > baseX)
	                                        posX = baseX;
	                                }
	                                if (posX == baseX && posY == baseY) {
	                                    mode = 0;
	                                    facing = 1;
	                                    turnDone = true;
	                                }
	                            }
	                            break;

	                        case 2:
	                            if (frame < 0 || frame > 1)
	                                frame = 0;
	                            // The strike ends after frame 1 has shown for three ticks.
	                            if (frame == 1 && frameTick >= 2) {
	                                mode = 1;
	                                facing = 0;
	                                frame = 0;
	                            }
	                            break;

	                        case 3:
	                            stepCount++;
	                            // Same nine-call knockback as type 0, snapping back to idle frame
	                            // 2.
	                            if (stepCount > 8) {
	                                stepCount = 0;
	                                mode = 0;
	                                frame = 2;
	                                posX = baseX;
	                                posY = baseY;
	                                break;
	                            }
	                            // Frame 4 serves as both the knockback and the being-hit pose for
	                            // this type.
	                            frame = 4;
	                            if (facing == 0) {
	                                posX += 2;
	                            } else {
	                                posX -= 2;
	                                if (posX + game.monkeyOffset[facing][frame] + game.offsetX < 0)
	                                    posX = -game.monkeyOffset[facing][frame] - game.offsetX;
	                            }
	                            break;

	                        case 5:
	                            if (frame < 4 || frame > 5)
	                                frame = 4;
	                            // This type's death ends one tick sooner: frameTick >= 1 passes on
	                            // the second tick of frame 5.
	                            if (frame == 5 && frameTick >= 1) {
	                                paused = true;
	                                // goldDrop takes 1..3, with a 49 in 100 chance.
	                                if (Math.abs(game.random.nextInt()) % 100 > 50)
	                                    goldDrop = Math.abs(game.random.nextInt()) % 3 + 1;
	                                if (game.stageIndex == 2) {
	                                    // On stage 2, skill entry 4 is checked before entry 8, so
	                                    // while 4 is open the dropType 9 roll for entry 8 never
	                                    // happens. Either skill branch skips the ordinary drops.
	                                    if (game.skills.containsTask(4) && !game.skills.finished[game.skills.indexOfTask(4)]) {
	                                        if (Math.abs(game.random.nextInt()) % 100 > 50)
	                                            dropType = 8;
	                                        break;
	                                    }
	                                    if (game.skills.containsTask(8) && !game.skills.finished[game.skills.indexOfTask(8)]) {
	                                        if (Math.abs(game.random.nextInt()) % 100 > 50)
	                                            dropType = 9;
	                                        break;
	                                    }
	                                    // dropType 0 comes at 19 in 100; otherwise a new roll
	                                    // gives dropType 2 at 39 in 100, about 32 in 100 overall
	                                    // (0.81 × 0.39).
	                                    if (Math.abs(game.random.nextInt()) % 100 > 80) {
	                                        dropType = 0;
	                                        break;
	                                    }
	                                    if (Math.abs(game.random.nextInt()) % 100 > 60)
	                                        dropType = 2;
	                                    break;
	                                }
	                                // Outside stage 2 the same two chained rolls apply, without
	                                // skill checks.
	                                if (Math.abs(game.random.nextInt()) % 100 > 80)
	                                    dropType = 0;
	                                else if (Math.abs(game.random.nextInt()) % 100 > 60)
	                                    dropType = 2;
	                            }
	                            break;

	                        case 6:
	                            frame = 4;
	                            actionTick++;
	                            if (actionTick == 4) {
	                                hidden = true;
	                                break;
	                            }
	                            if (actionTick == 21) {
	                                damageTaken -= game.hero.iceDamage + game.turnRoll;
	                                if (game.hero.iceDamage > 200) {
	                                    FloatingText text = new FloatingText(game.hero.iceDamage + game.turnRoll, posX + hitWidth / 2, posY - hitHeight, 23, 28, 1, game);
	                                    game.effects.addElement(text);
	                                } else {
	                                    FloatingText text = new FloatingText(game.hero.iceDamage + game.turnRoll, posX + hitWidth / 2, posY - hitHeight, 15, 19, 0, game);
	                                    game.effects.addElement(text);
	                                }
	                                hidden = false;
	                                break;
	                            }
	                            if (actionTick == 29) {
	                                if (damageTaken <= 0) {
	                                    mode = 5;
	                                } else {
	                                    mode = 0;
	                                }
	                                actionTick = -1;
	                            }
	                            break;
	                    }
	                    // Same refresh as type 0, from the enemy1 tables.
	                    hitWidth = game.monkeyFramePos[frame][2];
	                    hitHeight = game.monkeyFramePos[frame][3];
	                    hitOffset = game.monkeyOffset[facing][frame];
	                    return;

	                case 2:
	                    frameTick++;
	                    if (frameTick > 2) {
	                        frameTick = 0;
	                        // From this type on, the run frame moves back and forth. With walkBackward
	                        // true the frame counts down, with it false it counts up; other modes
	                        // always count up.
	                        if (mode == 1) {
	                            if (!walkBackward) {
	                                frame++;
	                            } else {
	                                frame--;
	                            }
	                        } else {
	                            frame++;
	                        }
	                    }
	                    switch (mode) {
	                        case 0:
	                            if (frame < 11 || frame > 12)
	                                frame = 11;
	                            elapsed2++;
	                            if (elapsed2 > 20)
	                                elapsed2 = 0;
	                            break;

	                        case 1:
	                            // the run animation plays back and forth
	                            if (frame < 0) {
	                                // Bouncing off either end lands on 1, which gives 1, 0, 1, 2,
	                                // 1, 0, and so on. An overshoot to -1 or 3 is never drawn,
	                                // because it is corrected before the hit box refresh.
	                                frame = 1;
	                                walkBackward = false;
	                            }
	                            if (frame > 2) {
	                                frame = 1;
	                                walkBackward = true;
	                            }
	                            if (facing == 1) {
	                                if (posY > game.hero.getPosY()) {
	                                    posY -= 5;
	                                    if (posY < game.hero.getPosY())
	                                        posY = game.hero.getPosY();
	                                }
	                                if (posY < game.hero.getPosY()) {
	                                    posY += 5;
	                                    if (posY > game.hero.getPosY())
	                                        posY = game.hero.getPosY();
	                                }
	                                // The contact test uses the frame width minus 20, so the boxes
	                                // must overlap further than the full drawn width would need.
	                                if (GraphicsUtil.isRectOverlapping(posX + game.rainOffset[facing][frame], posY, game.rainFramePos[frame][2] - 20, game.rainFramePos[frame][3], game.hero.getPosX(), game.hero.getPosY(), game.hero.getHitW(), game.hero.getHitH(), 1)) {
	                                    mode = 2;
	                                    // The strike span for this type is 5..6.
	                                    frame = 5;
	                                    if (game.hero.getState() != 8) {
	                                        game.hero.gaugeCurrent -= attackPower + game.turnRoll;
	                                        if (game.turnRoll < 5) {
	                                            FloatingText text = new FloatingText(attackPower + game.turnRoll, game.hero.getEffectX() + game.hero.getHitW() / 2, game.hero.getPosY() - game.hero.getHitH(), 15, 19, 0, game);
	                                            game.effects.addElement(text);
	                                        } else {
	                                            FloatingText text = new FloatingText(attackPower + game.turnRoll, game.hero.getEffectX() + game.hero.getHitW() / 2, game.hero.getPosY() - game.hero.getHitH(), 23, 28, 1, game);
	                                            game.effects.addElement(text);
	                                        }
	                                        if(game.hero.gaugeCurrent<=0){
	                                            game.hero.setState(((byte) (12)));
	                                        }
	                                        else{
	                                            game.hero.setState(((byte) (11)));
	                                        }
	                                    }
	                                } else {
	                                    posX += 10;
	                                }
	                            } else {
	                                if (posY > baseY) {
	                                    posY -= 5;
	                                    if (posY < baseY)
	                                        posY = baseY;
	                                }
	                                if (posY < baseY) {
	                                    posY += 5;
	                                    if (posY > baseY)
	                                        posY = baseY;
	                                }
	                                if (posX > baseX) {
	                                    posX -= 10;
	                                    if (posX < baseX)
	                                        posX = baseX;
	                                }
	                                if (posX < baseX) {
	                                    posY += 10;
	                                    if (posX > baseX)
	                                        posX = baseX;
	                                }
	                                if (posX == baseX && posY == baseY) {
	                                    mode = 0;
	                                    facing = 1;
	                                    turnDone = true;
	                                }
	                            }
	                            break;

	                        case 2:
	                            if (frame < 5 || frame > 6)
	                                frame = 5;
	                            if (frame == 6 && frameTick >= 2) {
	                                mode = 1;
	                                facing = 0;
	                                // The run restarts at frame 0 with whatever direction walkBackward
	                                // held. If walkBackward is true, the next advance reaches -1 and
	                                // bounces to 1.
	                                frame = 0;
	                            }
	                            break;

	                        case 3:
	                            stepCount++;
	                            // Nine-call knockback, ending on idle frame 11.
	                            if (stepCount > 8) {
	                                stepCount = 0;
	                                mode = 0;
	                                frame = 11;
	                                posX = baseX;
	                                posY = baseY;
	                                break;
	                            }
	                            frame = 7;
	                            if (facing == 0) {
	                                posX += 2;
	                            } else {
	                                posX -= 2;
	                                if (posX + game.rainOffset[facing][frame] + game.offsetX < 0)
	                                    posX = -game.rainOffset[facing][frame] - game.offsetX;
	                            }
	                            break;

	                        case 4:
	                            // The guard holds frames 3..4 and resets any other frame to 3.
	                            if (frame >= 3 && frame <= 4)
	                                break;
	                            frame = 3;
	                            break;

	                        case 5:
	                            if (frame < 8 || frame > 10)
	                                frame = 8;
	                            if (frame == 10 && frameTick >= 2) {
	                                paused = true;
	                                // goldDrop takes 5..8, with a 49 in 100 chance.
	                                if (Math.abs(game.random.nextInt()) % 100 > 50)
	                                    goldDrop = Math.abs(game.random.nextInt()) % 4 + 5;
	                                // On stage 3 with skill entry 10 open, only dropType 10 is
	                                // rolled (29 in 100); otherwise dropType 1 comes at 19 in 100.
	                                // Stage 2 works the same way with entry 4 and dropType 8 at 49
	                                // in 100.
	                                if (game.stageIndex == 3) {
	                                    if (game.skills.containsTask(10) && !game.skills.finished[game.skills.indexOfTask(10)]) {
	                                        if (Math.abs(game.random.nextInt()) % 100 > 70)
	                                            dropType = 10;
	                                        break;
	                                    }
	                                    if (Math.abs(game.random.nextInt()) % 100 > 80)
	                                        dropType = 1;
	                                    break;
	                                }
	                                if (game.stageIndex == 2) {
	                                    if (game.skills.containsTask(4) && !game.skills.finished[game.skills.indexOfTask(4)]) {
	                                        if (Math.abs(game.random.nextInt()) % 100 > 50)
	                                            dropType = 8;
	                                        break;
	                                    }
	                                    if (Math.abs(game.random.nextInt()) % 100 > 80)
	                                        dropType = 1;
	                                    break;
	                                }
	                                if (Math.abs(game.random.nextInt()) % 100 > 80)
	                                    dropType = 1;
	                            }
	                            break;

	                        case 6:
	                            frame = 7;
	                            actionTick++;
	                            if (actionTick == 4) {
	                                hidden = true;
	                                break;
	                            }
	                            if (actionTick == 21) {
	                                damageTaken -= game.hero.iceDamage + game.turnRoll;
	                                if (game.hero.iceDamage > 200) {
	                                    FloatingText text = new FloatingText(game.hero.iceDamage + game.turnRoll, posX + hitWidth / 2, posY - hitHeight, 23, 28, 1, game);
	                                    game.effects.addElement(text);
	                                } else {
	                                    FloatingText text = new FloatingText(game.hero.iceDamage + game.turnRoll, posX + hitWidth / 2, posY - hitHeight, 15, 19, 0, game);
	                                    game.effects.addElement(text);
	                                }
	                                hidden = false;
	                                break;
	                            }
	                            if (actionTick == 29) {
	                                if (damageTaken <= 0) {
	                                    mode = 5;
	                                } else {
	                                    mode = 0;
	                                }
	                                actionTick = -1;
	                            }
	                            break;
	                    }
	                    // Same refresh, from the enemy2 tables.
	                    hitWidth = game.rainFramePos[frame][2];
	                    hitHeight = game.rainFramePos[frame][3];
	                    hitOffset = game.rainOffset[facing][frame];
	                    return;

	                case 3:
	                    frameTick++;
	                    if (frameTick > 2) {
	                        frameTick = 0;
	                        if (mode == 1) {
	                            if (!walkBackward) {
	                                frame++;
	                            } else {
	                                frame--;
	                            }
	                        } else {
	                            frame++;
	                        }
	                    }
	                    switch (mode) {
	                        case 0:
	                            // Idle loops frames 10 and 11.
	                            if (frame < 10 || frame > 11)
	                                frame = 10;
	                            elapsed2++;
	                            if (elapsed2 > 20)
	                                elapsed2 = 0;
	                            break;

	                        case 1:
	                            if (frame < 0) {
	                                frame = 1;
	                                walkBackward = false;
	                            }
	                            if (frame > 2) {
	                                frame = 1;
	                                walkBackward = true;
	                            }
	                            if (facing == 1) {
	                                if (posY > game.hero.getPosY()) {
	                                    posY -= 5;
	                                    if (posY < game.hero.getPosY())
	                                        posY = game.hero.getPosY();
	                                }
	                                if (posY < game.hero.getPosY()) {
	                                    posY += 5;
	                                    if (posY > game.hero.getPosY())
	                                        posY = game.hero.getPosY();
	                                }
	                                // This type tests contact with the full frame width, unlike
	                                // types 2, 4, 5, 6, 8 and 9.
	                                if (GraphicsUtil.isRectOverlapping(posX + game.shunOffset[facing][frame], posY, game.shunFramePos[frame][2], game.shunFramePos[frame][3], game.hero.getPosX(), game.hero.getPosY(), game.hero.getHitW(), game.hero.getHitH(), 1)) {
	                                    mode = 2;
	                                    // The strike span for this type is 3..4.
	                                    frame = 3;
	                                    if (game.hero.getState() != 8) {
	                                        game.hero.gaugeCurrent -= attackPower + game.turnRoll;
	                                        if (game.turnRoll < 5) {
	                                            FloatingText text = new FloatingText(attackPower + game.turnRoll, game.hero.getEffectX() + game.hero.getHitW() / 2, game.hero.getPosY() - game.hero.getHitH(), 15, 19, 0, game);
	                                            game.effects.addElement(text);
	                                        } else {
	                                            FloatingText text = new FloatingText(attackPower + game.turnRoll, game.hero.getEffectX() + game.hero.getHitW() / 2, game.hero.getPosY() - game.hero.getHitH(), 23, 28, 1, game);
	                                            game.effects.addElement(text);
	                                        }
	                                        if(game.hero.gaugeCurrent<=0){
	                                            game.hero.setState(((byte) (12)));
	                                        }
	                                        else{
	                                            game.hero.setState(((byte) (11)));
	                                        }
	                                    }
	                                } else {
	                                    posX += 10;
	                                }
	                            } else {
	                                if (posY > baseY) {
	                                    posY -= 5;
	                                    if (posY < baseY)
	                                        posY = baseY;
	                                }
	                                if (posY < baseY) {
	                                    posY += 5;
	                                    if (posY > baseY)
	                                        posY = baseY;
	                                }
	                                if (posX > baseX) {
	                                    posX -= 10;
	                                    if (posX < baseX)
	                                        posX = baseX;
	                                }
	                                if (posX < baseX) {
	                                    posY += 10;
	                                    if (posX > baseX)
	                                        posX = baseX;
	                                }
	                                if (posX == baseX && posY == baseY) {
	                                    mode = 0;
	                                    facing = 1;
	                                    turnDone = true;
	                                }
	                            }
	                            break;

	                        case 2:
	                            if (frame < 3 || frame > 4)
	                                frame = 3;
	                            if (frame == 4 && frameTick >= 2) {
	                                mode = 1;
	                                facing = 0;
	                                frame = 0;
	                            }
	                            break;

	                        case 3:
	                            stepCount++;
	                            if (stepCount > 8) {
	                                stepCount = 0;
	                                mode = 0;
	                                frame = 10;
	                                posX = baseX;
	                                posY = baseY;
	                                break;
	                            }
	                            frame = 5;
	                            if (facing == 0) {
	                                posX += 2;
	                            } else {
	                                posX -= 2;
	                                if (posX + game.shunOffset[facing][frame] + game.offsetX < 0)
	                                    posX = -game.shunOffset[facing][frame] - game.offsetX;
	                            }
	                            break;

	                        case 4:
	                            // The guard pins frame 6 on every tick, undoing the advance above
	                            // each time.
	                            frame = 6;
	                            break;

	                        case 5:
	                            if (frame < 7 || frame > 9)
	                                frame = 7;
	                            if (frame == 9 && frameTick >= 2) {
	                                paused = true;
	                                // goldDrop takes 10..14, with a 49 in 100 chance.
	                                if (Math.abs(game.random.nextInt()) % 100 > 50)
	                                    goldDrop = Math.abs(game.random.nextInt()) % 5 + 10;
	                                // Stage 3 checks skill entry 10 first (dropType 10 at 29 in
	                                // 100), otherwise dropType 3 at 19 in 100. Other stages reach
	                                // the else-if with the same 19 in 100 chance.
	                                if (game.stageIndex == 3) {
	                                    if (game.skills.containsTask(10) && !game.skills.finished[game.skills.indexOfTask(10)]) {
	                                        if (Math.abs(game.random.nextInt()) % 100 > 70)
	                                            dropType = 10;
	                                        break;
	                                    }
	                                    if (Math.abs(game.random.nextInt()) % 100 > 80)
	                                        dropType = 3;
	                                } else if (Math.abs(game.random.nextInt()) % 100 > 80)
	                                    dropType = 3;
	                            }
	                            break;

	                        case 6:
	                            frame = 5;
	                            actionTick++;
	                            if (actionTick == 4) {
	                                hidden = true;
	                                break;
	                            }
	                            if (actionTick == 21) {
	                                damageTaken -= game.hero.iceDamage + game.turnRoll;
	                                if (game.hero.iceDamage > 200) {
	                                    FloatingText text = new FloatingText(game.hero.iceDamage + game.turnRoll, posX + hitWidth / 2, posY - hitHeight, 23, 28, 1, game);
	                                    game.effects.addElement(text);
	                                } else {
	                                    FloatingText text = new FloatingText(game.hero.iceDamage + game.turnRoll, posX + hitWidth / 2, posY - hitHeight, 15, 19, 0, game);
	                                    game.effects.addElement(text);
	                                }
	                                hidden = false;
	                                break;
	                            }
	                            if (actionTick == 29) {
	                                if (damageTaken <= 0) {
	                                    mode = 5;
	                                } else {
	                                    mode = 0;
	                                }
	                                actionTick = -1;
	                            }
	                            break;
	                    }
	                    hitWidth = game.shunFramePos[frame][2];
	                    hitHeight = game.shunFramePos[frame][3];
	                    hitOffset = game.shunOffset[facing][frame];
	                    return;

	                case 4:
	                    frameTick++;
	                    if (frameTick > 2) {
	                        frameTick = 0;
	                        if (mode == 1) {
	                            if (!walkBackward) {
	                                frame++;
	                            } else {
	                                frame--;
	                            }
	                        } else {
	                            frame++;
	                        }
	                    }
	                    switch (mode) {
	                        case 0:
	                            // Idle loops frames 8 and 9.
	                            if (frame < 8 || frame > 9)
	                                frame = 8;
	                            elapsed2++;
	                            if (elapsed2 > 20)
	                                elapsed2 = 0;
	                            break;

	                        case 1:
	                            // The run bounces in 5..7 around frame 6: 6, 5, 6, 7, 6, 5, and so
	                            // on.
	                            if (frame < 5) {
	                                frame = 6;
	                                walkBackward = false;
	                            }
	                            if (frame > 7) {
	                                frame = 6;
	                                walkBackward = true;
	                            }
	                            if (facing == 1) {
	                                if (posY > game.hero.getPosY()) {
	                                    posY -= 5;
	                                    if (posY < game.hero.getPosY())
	                                        posY = game.hero.getPosY();
	                                }
	                                if (posY < game.hero.getPosY()) {
	                                    posY += 5;
	                                    if (posY > game.hero.getPosY())
	                                        posY = game.hero.getPosY();
	                                }
	                                // The contact test uses the frame width minus 10.
	                                if (GraphicsUtil.isRectOverlapping(posX + game.tiaoOffset[facing][frame], posY, game.tiaoFramePos[frame][2] - 10, game.tiaoFramePos[frame][3], game.hero.getPosX(), game.hero.getPosY(), game.hero.getHitW(), game.hero.getHitH(), 1)) {
	                                    mode = 2;
	                                    frame = 3;
	                                    if (game.hero.getState() != 8) {
	                                        game.hero.gaugeCurrent -= attackPower + game.turnRoll;
	                                        if (game.turnRoll < 5) {
	                                            FloatingText text = new FloatingText(attackPower + game.turnRoll, game.hero.getEffectX() + game.hero.getHitW() / 2, game.hero.getPosY() - game.hero.getHitH(), 15, 19, 0, game);
	                                            game.effects.addElement(text);
	                                        } else {
	                                            FloatingText text = new FloatingText(attackPower + game.turnRoll, game.hero.getEffectX() + game.hero.getHitW() / 2, game.hero.getPosY() - game.hero.getHitH(), 23, 28, 1, game);
	                                            game.effects.addElement(text);
	                                        }
	                                        if(game.hero.gaugeCurrent<=0){
	                                            game.hero.setState(((byte) (12)));
	                                        }
	                                        else{
	                                            game.hero.setState(((byte) (11)));
	                                        }
	                                    }
	                                } else {
	                                    posX += 10;
	                                }
	                            } else {
	                                if (posY > baseY) {
	                                    posY -= 5;
	                                    if (posY < baseY)
	                                        posY = baseY;
	                                }
	                                if (posY < baseY) {
	                                    posY += 5;
	                                    if (posY > baseY)
	                                        posY = baseY;
	                                }
	                                if (posX > baseX) {
	                                    posX -= 10;
	                                    if (posX < baseX)
	                                        posX = baseX;
	                                }
	                                if (posX < baseX) {
	                                    posY += 10;
	                                    if (posX > baseX)
	                                        posX = baseX;
	                                }
	                                if (posX == baseX && posY == baseY) {
	                                    mode = 0;
	                                    facing = 1;
	                                    turnDone = true;
	                                }
	                            }
	                            break;

	                        case 2:
	                            if (frame < 3 || frame > 4)
	                                frame = 3;
	                            if (frame == 4 && frameTick >= 2) {
	                                mode = 1;
	                                facing = 0;
	                                // Frame 0 is below the run span. On the next tick the run
	                                // check moves it to 6 and sets walkBackward to false.
	                                frame = 0;
	                            }
	                            break;

	                        case 3:
	                            stepCount++;
	                            if (stepCount > 8) {
	                                stepCount = 0;
	                                mode = 0;
	                                frame = 8;
	                                posX = baseX;
	                                posY = baseY;
	                                break;
	                            }
	                            // Frame 0 serves as both the knockback and the being-hit pose for
	                            // this type.
	                            frame = 0;
	                            if (facing == 0) {
	                                posX += 2;
	                            } else {
	                                posX -= 2;
	                                if (posX + game.tiaoOffset[facing][frame] + game.offsetX < 0)
	                                    posX = -game.tiaoOffset[facing][frame] - game.offsetX;
	                            }
	                            break;

	                        case 4:
	                            // The guard holds frames 1..2 and resets any other frame to 1.
	                            if (frame >= 1 && frame <= 2)
	                                break;
	                            frame = 1;
	                            break;

	                        case 5:
	                            if (frame < 10 || frame > 12)
	                                frame = 10;
	                            if (frame == 12 && frameTick >= 2) {
	                                paused = true;
	                                // goldDrop takes 4..8, with a 49 in 100 chance.
	                                if (Math.abs(game.random.nextInt()) % 100 > 50)
	                                    goldDrop = Math.abs(game.random.nextInt()) % 5 + 4;
	                                if (game.stageIndex == 3) {
	                                    if (game.skills.containsTask(10) && !game.skills.finished[game.skills.indexOfTask(10)]) {
	                                        if (Math.abs(game.random.nextInt()) % 100 > 70)
	                                            dropType = 10;
	                                        break;
	                                    }
	                                    // After the skill checks, dropType 1 comes at 9 in 100,
	                                    // otherwise dropType 3 at 19 in 100, about 17 in 100
	                                    // overall. Stage 2 uses entry 4 and dropType 8 in place of
	                                    // entry 10.
	                                    if (Math.abs(game.random.nextInt()) % 100 > 90) {
	                                        dropType = 1;
	                                        break;
	                                    }
	                                    if (Math.abs(game.random.nextInt()) % 100 > 80)
	                                        dropType = 3;
	                                    break;
	                                }
	                                if (game.stageIndex == 2) {
	                                    if (game.skills.containsTask(4) && !game.skills.finished[game.skills.indexOfTask(4)]) {
	                                        if (Math.abs(game.random.nextInt()) % 100 > 50)
	                                            dropType = 8;
	                                        break;
	                                    }
	                                    if (Math.abs(game.random.nextInt()) % 100 > 90) {
	                                        dropType = 1;
	                                        break;
	                                    }
	                                    if (Math.abs(game.random.nextInt()) % 100 > 80)
	                                        dropType = 3;
	                                    break;
	                                }
	                                if (Math.abs(game.random.nextInt()) % 100 > 90) {
	                                    dropType = 1;
	                                    break;
	                                }
	                                if (Math.abs(game.random.nextInt()) % 100 > 80)
	                                    dropType = 3;
	                            }
	                            break;

	                        case 6:
	                            frame = 0;
	                            actionTick++;
	                            if (actionTick == 4) {
	                                hidden = true;
	                                break;
	                            }
	                            if (actionTick == 21) {
	                                damageTaken -= game.hero.iceDamage + game.turnRoll;
	                                if (game.hero.iceDamage > 200) {
	                                    FloatingText text = new FloatingText(game.hero.iceDamage + game.turnRoll, posX + hitWidth / 2, posY - hitHeight, 23, 28, 1, game);
	                                    game.effects.addElement(text);
	                                } else {
	                                    FloatingText text = new FloatingText(game.hero.iceDamage + game.turnRoll, posX + hitWidth / 2, posY - hitHeight, 15, 19, 0, game);
	                                    game.effects.addElement(text);
	                                }
	                                hidden = false;
	                                break;
	                            }
	                            if (actionTick == 29) {
	                                if (damageTaken <= 0) {
	                                    mode = 5;
	                                } else {
	                                    mode = 0;
	                                }
	                                actionTick = -1;
	                            }
	                            break;
	                    }
	                    hitWidth = game.tiaoFramePos[frame][2];
	                    hitHeight = game.tiaoFramePos[frame][3];
	                    hitOffset = game.tiaoOffset[facing][frame];
	                    return;

	                case 5:
	                    frameTick++;
	                    if (frameTick > 2) {
	                        frameTick = 0;
	                        if (mode == 1) {
	                            if (!walkBackward) {
	                                frame++;
	                            } else {
	                                frame--;
	                            }
	                        } else {
	                            frame++;
	                        }
	                    }
	                    switch (mode) {
	                        case 0:
	                            // Idle loops frames 3 and 4.
	                            if (frame < 3 || frame > 4)
	                                frame = 3;
	                            elapsed2++;
	                            if (elapsed2 > 20)
	                                elapsed2 = 0;
	                            break;

	                        case 1:
	                            if (frame < 0) {
	                                frame = 1;
	                                walkBackward = false;
	                            }
	                            if (frame > 2) {
	                                frame = 1;
	                                walkBackward = true;
	                            }
	                            if (facing == 1) {
	                                if (posY > game.hero.getPosY()) {
	                                    posY -= 5;
	                                    if (posY < game.hero.getPosY())
	                                        posY = game.hero.getPosY();
	                                }
	                                if (posY < game.hero.getPosY()) {
	                                    posY += 5;
	                                    if (posY > game.hero.getPosY())
	                                        posY = game.hero.getPosY();
	                                }
	                                if (GraphicsUtil.isRectOverlapping(posX + game.hengOffset[facing][frame], posY, game.hengFramePos[frame][2] - 10, game.hengFramePos[frame][3], game.hero.getPosX(), game.hero.getPosY(), game.hero.getHitW(), game.hero.getHitH(), 1)) {
	                                    mode = 2;
	                                    // Frame 3 is outside the strike span 5..7. This tick's hit
	                                    // box uses it, and the next tick's strike check moves it
	                                    // to 5.
	                                    frame = 3;
	                                    if (game.hero.getState() != 8) {
	                                        game.hero.gaugeCurrent -= attackPower + game.turnRoll;
	                                        if (game.turnRoll < 5) {
	                                            FloatingText text = new FloatingText(attackPower + game.turnRoll, game.hero.getEffectX() + game.hero.getHitW() / 2, game.hero.getPosY() - game.hero.getHitH(), 15, 19, 0, game);
	                                            game.effects.addElement(text);
	                                        } else {
	                                            FloatingText text = new FloatingText(attackPower + game.turnRoll, game.hero.getEffectX() + game.hero.getHitW() / 2, game.hero.getPosY() - game.hero.getHitH(), 23, 28, 1, game);
	                                            game.effects.addElement(text);
	                                        }
	                                        if(game.hero.gaugeCurrent<=0){
	                                            game.hero.setState(((byte) (12)));
	                                        }
	                                        else{
	                                            game.hero.setState(((byte) (11)));
	                                        }
	                                    }
	                                } else {
	                                    posX += 10;
	                                }
	                            } else {
	                                if (posY > baseY) {
	                                    posY -= 5;
	                                    if (posY < baseY)
	                                        posY = baseY;
	                                }
	                                if (posY < baseY) {
	                                    posY += 5;
	                                    if (posY > baseY)
	                                        posY = baseY;
	                                }
	                                if (posX > baseX) {
	                                    posX -= 10;
	                                    if (posX < baseX)
	                                        posX = baseX;
	                                }
	                                if (posX < baseX) {
	                                    posY += 10;
	                                    if (posX > baseX)
	                                        posX = baseX;
	                                }
	                                if (posX == baseX && posY == baseY) {
	                                    mode = 0;
	                                    facing = 1;
	                                    turnDone = true;
	                                }
	                            }
	                            break;

	                        case 2:
	                            // The strike ends after frame 7 has shown for three ticks.
	                            if (frame < 5 || frame > 7)
	                                frame = 5;
	                            if (frame == 7 && frameTick >= 2) {
	                                mode = 1;
	                                facing = 0;
	                                frame = 0;
	                            }
	                            break;

	                        case 3:
	                            stepCount++;
	                            // Nine-call knockback, ending on idle frame 3.
	                            if (stepCount > 8) {
	                                stepCount = 0;
	                                mode = 0;
	                                frame = 3;
	                                posX = baseX;
	                                posY = baseY;
	                                break;
	                            }
	                            // Frame 8 serves as both the knockback and the being-hit pose for
	                            // this type.
	                            frame = 8;
	                            if (facing == 0) {
	                                posX += 2;
	                            } else {
	                                posX -= 2;
	                                if (posX + game.hengOffset[facing][frame] + game.offsetX < 0)
	                                    posX = -game.hengOffset[facing][frame] - game.offsetX;
	                            }
	                            break;

	                        case 4:
	                            // The guard shares frames 5..7 with the strike.
	                            if (frame >= 5 && frame <= 7)
	                                break;
	                            frame = 5;
	                            break;

	                        case 5:
	                            if (frame < 9 || frame > 11)
	                                frame = 9;
	                            if (frame == 11 && frameTick >= 2) {
	                                paused = true;
	                                // goldDrop takes 10..16, with a 49 in 100 chance.
	                                if (Math.abs(game.random.nextInt()) % 100 > 50)
	                                    goldDrop = Math.abs(game.random.nextInt()) % 7 + 10;
	                                if (game.stageIndex == 3) {
	                                    if (game.skills.containsTask(10) && !game.skills.finished[game.skills.indexOfTask(10)]) {
	                                        if (Math.abs(game.random.nextInt()) % 100 > 70)
	                                            dropType = 10;
	                                        break;
	                                    }
	                                    // dropType 4 comes at 4 in 100, otherwise dropType 1 at 14
	                                    // in 100, about 13 in 100 overall (0.96 × 0.14). Other
	                                    // stages use the same rolls without the skill check.
	                                    if (Math.abs(game.random.nextInt()) % 100 > 95) {
	                                        dropType = 4;
	                                        break;
	                                    }
	                                    if (Math.abs(game.random.nextInt()) % 100 > 85)
	                                        dropType = 1;
	                                    break;
	                                }
	                                if (Math.abs(game.random.nextInt()) % 100 > 95) {
	                                    dropType = 4;
	                                    break;
	                                }
	                                if (Math.abs(game.random.nextInt()) % 100 > 85)
	                                    dropType = 1;
	                            }
	                            break;

	                        case 6:
	                            frame = 8;
	                            actionTick++;
	                            if (actionTick == 4) {
	                                hidden = true;
	                                break;
	                            }
	                            if (actionTick == 21) {
	                                damageTaken -= game.hero.iceDamage + game.turnRoll;
	                                if (game.hero.iceDamage > 200) {
	                                    FloatingText text = new FloatingText(game.hero.iceDamage + game.turnRoll, posX + hitWidth / 2, posY - hitHeight, 23, 28, 1, game);
	                                    game.effects.addElement(text);
	                                } else {
	                                    FloatingText text = new FloatingText(game.hero.iceDamage + game.turnRoll, posX + hitWidth / 2, posY - hitHeight, 15, 19, 0, game);
	                                    game.effects.addElement(text);
	                                }
	                                hidden = false;
	                                break;
	                            }
	                            if (actionTick == 29) {
	                                if (damageTaken <= 0) {
	                                    mode = 5;
	                                } else {
	                                    mode = 0;
	                                }
	                                actionTick = -1;
	                            }
	                            break;
	                    }
	                    hitWidth = game.hengFramePos[frame][2];
	                    hitHeight = game.hengFramePos[frame][3];
	                    hitOffset = game.hengOffset[facing][frame];
	                    return;

	                case 6:
	                    frameTick++;
	                    if (frameTick > 2) {
	                        frameTick = 0;
	                        if (mode == 1) {
	                            if (!walkBackward) {
	                                frame++;
	                            } else {
	                                frame--;
	                            }
	                        } else {
	                            frame++;
	                        }
	                    }
	                    switch (mode) {
	                        case 0:
	                            if (frame < 3 || frame > 4)
	                                frame = 3;
	                            elapsed2++;
	                            if (elapsed2 > 20)
	                                elapsed2 = 0;
	                            break;

	                        case 1:
	                            if (frame < 0) {
	                                frame = 1;
	                                walkBackward = false;
	                            }
	                            if (frame > 2) {
	                                frame = 1;
	                                walkBackward = true;
	                            }
	                            if (facing == 1) {
	                                if (posY > game.hero.getPosY()) {
	                                    posY -= 5;
	                                    if (posY < game.hero.getPosY())
	                                        posY = game.hero.getPosY();
	                                }
	                                if (posY < game.hero.getPosY()) {
	                                    posY += 5;
	                                    if (posY > game.hero.getPosY())
	                                        posY = game.hero.getPosY();
	                                }
	                                // The contact test uses the frame width minus 10.
	                                if (GraphicsUtil.isRectOverlapping(posX + game.haOffset[facing][frame], posY, game.haFramePos[frame][2] - 10, game.haFramePos[frame][3], game.hero.getPosX(), game.hero.getPosY(), game.hero.getHitW(), game.hero.getHitH(), 1)) {
	                                    mode = 2;
	                                    // As with type 5, frame 3 lies outside the strike span
	                                    // 5..7 and is moved to 5 on the next tick.
	                                    frame = 3;
	                                    if (game.hero.getState() != 8) {
	                                        game.hero.gaugeCurrent -= attackPower + game.turnRoll;
	                                        if (game.turnRoll < 5) {
	                                            FloatingText text = new FloatingText(attackPower + game.turnRoll, game.hero.getEffectX() + game.hero.getHitW() / 2, game.hero.getPosY() - game.hero.getHitH(), 15, 19, 0, game);
	                                            game.effects.addElement(text);
	                                        } else {
	                                            FloatingText text = new FloatingText(attackPower + game.turnRoll, game.hero.getEffectX() + game.hero.getHitW() / 2, game.hero.getPosY() - game.hero.getHitH(), 23, 28, 1, game);
	                                            game.effects.addElement(text);
	                                        }
	                                        if(game.hero.gaugeCurrent<=0){
	                                            game.hero.setState(((byte) (12)));
	                                        }
	                                        else{
	                                            game.hero.setState(((byte) (11)));
	                                        }
	                                    }
	                                } else {
	                                    posX += 10;
	                                }
	                            } else {
	                                if (posY > baseY) {
	                                    posY -= 5;
	                                    if (posY < baseY)
	                                        posY = baseY;
	                                }
	                                if (posY < baseY) {
	                                    posY += 5;
	                                    if (posY > baseY)
	                                        posY = baseY;
	                                }
	                                if (posX > baseX) {
	                                    posX -= 10;
	                                    if (posX < baseX)
	                                        posX = baseX;
	                                }
	                                if (posX < baseX) {
	                                    posY += 10;
	                                    if (posX > baseX)
	                                        posX = baseX;
	                                }
	                                if (posX == baseX && posY == baseY) {
	                                    mode = 0;
	                                    facing = 1;
	                                    turnDone = true;
	                                }
	                            }
	                            break;

	                        case 2:
	                            if (frame < 5 || frame > 7)
	                                frame = 5;
	                            if (frame == 7 && frameTick >= 2) {
	                                mode = 1;
	                                facing = 0;
	                                frame = 0;
	                            }
	                            break;

	                        case 3:
	                            stepCount++;
	                            if (stepCount > 8) {
	                                stepCount = 0;
	                                mode = 0;
	                                frame = 3;
	                                posX = baseX;
	                                posY = baseY;
	                                break;
	                            }
	                            frame = 8;
	                            if (facing == 0) {
	                                posX += 2;
	                            } else {
	                                posX -= 2;
	                                if (posX + game.haOffset[facing][frame] + game.offsetX < 0)
	                                    posX = -game.haOffset[facing][frame] - game.offsetX;
	                            }
	                            break;

	                        case 4:
	                            if (frame >= 5 && frame <= 7)
	                                break;
	                            frame = 5;
	                            break;

	                        case 5:
	                            if (frame < 9 || frame > 11)
	                                frame = 9;
	                            if (frame == 11 && frameTick >= 2) {
	                                paused = true;
	                                // goldDrop takes 12..18, with a 49 in 100 chance.
	                                if (Math.abs(game.random.nextInt()) % 100 > 50)
	                                    goldDrop = Math.abs(game.random.nextInt()) % 7 + 12;
	                                // This type has no stage or skill checks: dropType 5 comes at
	                                // 4 in 100, otherwise dropType 3 at 14 in 100.
	                                if (Math.abs(game.random.nextInt()) % 100 > 95) {
	                                    dropType = 5;
	                                    break;
	                                }
	                                if (Math.abs(game.random.nextInt()) % 100 > 85)
	                                    dropType = 3;
	                            }
	                            break;

	                        case 6:
	                            frame = 8;
	                            actionTick++;
	                            if (actionTick == 4) {
	                                hidden = true;
	                                break;
	                            }
	                            if (actionTick == 21) {
	                                damageTaken -= game.hero.iceDamage + game.turnRoll;
	                                if (game.hero.iceDamage > 200) {
	                                    FloatingText text = new FloatingText(game.hero.iceDamage + game.turnRoll, posX + hitWidth / 2, posY - hitHeight, 23, 28, 1, game);
	                                    game.effects.addElement(text);
	                                } else {
	                                    FloatingText text = new FloatingText(game.hero.iceDamage + game.turnRoll, posX + hitWidth / 2, posY - hitHeight, 15, 19, 0, game);
	                                    game.effects.addElement(text);
	                                }
	                                hidden = false;
	                                break;
	                            }
	                            if (actionTick == 29) {
	                                if (damageTaken <= 0) {
	                                    mode = 5;
	                                } else {
	                                    mode = 0;
	                                }
	                                actionTick = -1;
	                            }
	                            break;
	                    }
	                    hitWidth = game.haFramePos[frame][2];
	                    hitHeight = game.haFramePos[frame][3];
	                    hitOffset = game.haOffset[facing][frame];
	                    return;

	                case 7:
	                    frameTick++;
	                    // the dying animation runs slower
	                    if (mode != 5) {
	                        // Outside dying, frames advance every third tick as in the other
	                        // types; dying advances only every ninth.
	                        if (frameTick > 2) {
	                            frameTick = 0;
	                            frame++;
	                        }
	                    } else if (frameTick > 8) {
	                        frameTick = 0;
	                        frame++;
	                    }
	                    switch (mode) {
	                        case 0:
	                            if (frame < 0 || frame > 1)
	                                frame = 0;
	                            elapsed2++;
	                            if (elapsed2 > 20)
	                                elapsed2 = 0;
	                            break;

	                        case 1:
	                            // The run uses frames 2..3 and always counts up; this type has no
	                            // bounce.
	                            if (frame < 2 || frame > 3)
	                                frame = 2;
	                            if (facing == 1) {
	                                if (posY > game.hero.getPosY()) {
	                                    posY -= 5;
	                                    if (posY < game.hero.getPosY())
	                                        posY = game.hero.getPosY();
	                                }
	                                if (posY < game.hero.getPosY()) {
	                                    posY += 5;
	                                    if (posY > game.hero.getPosY())
	                                        posY = game.hero.getPosY();
	                                }
	                                if (GraphicsUtil.isRectOverlapping(posX + game.snakeOffset[facing][frame], posY, game.snakeFramePos[frame][2], game.snakeFramePos[frame][3], game.hero.getPosX(), game.hero.getPosY(), game.hero.getHitW(), game.hero.getHitH(), 1)) {
	                                    mode = 2;
	                                    // This type deals no damage on contact; damage comes
	                                    // during the strike animation.
	                                    frame = 3;
	                                } else {
	                                    posX += 10;
	                                }
	                            } else {
	                                if (posY > baseY) {
	                                    posY -= 5;
	                                    if (posY < baseY)
	                                        posY = baseY;
	                                }
	                                if (posY < baseY) {
	                                    posY += 5;
	                                    if (posY > baseY)
	                                        posY = baseY;
	                                }
	                                if (posX > baseX) {
	                                    posX -= 10;
	                                    if (posX < baseX)
	                                        posX = baseX;
	                                }
	                                if (posX < baseX) {
	                                    posY += 10;
	                                    if (posX > baseX)
	                                        posX = baseX;
	                                }
	                                if (posX == baseX && posY == baseY) {
	                                    mode = 0;
	                                    facing = 1;
	                                    turnDone = true;
	                                }
	                            }
	                            break;

	                        case 2:
	                            // The strike span is 8..10. The frame 3 set on contact is moved to
	                            // 8 on the next tick.
	                            if (frame < 8 || frame > 10)
	                                frame = 8;
	                            // damage is dealt on the first tick of the striking frame
	                            if (frame == 9 && frameTick == 0) {
	                                // frameTick is 0 only on the tick the frame advanced, so this
	                                // damage is applied once per strike.
	                                if (game.hero.getState() != 8) {
	                                    game.hero.gaugeCurrent -= attackPower + game.turnRoll;
	                                    if (game.turnRoll < 5) {
	                                        FloatingText text = new FloatingText(attackPower + game.turnRoll, game.hero.getEffectX() + game.hero.getHitW() / 2, game.hero.getPosY() - game.hero.getHitH(), 15, 19, 0, game);
	                                        game.effects.addElement(text);
	                                    } else {
	                                        FloatingText text = new FloatingText(attackPower + game.turnRoll, game.hero.getEffectX() + game.hero.getHitW() / 2, game.hero.getPosY() - game.hero.getHitH(), 23, 28, 1, game);
	                                        game.effects.addElement(text);
	                                    }
	                                    if(game.hero.gaugeCurrent<=0){
	                                        game.hero.setState(((byte) (12)));
	                                    }
	                                    else{
	                                        game.hero.setState(((byte) (11)));
	                                    }
	                                }
	                            }
	                            // The strike ends after frame 10 has shown for three ticks.
	                            if (frame == 10 && frameTick >= 2) {
	                                mode = 1;
	                                facing = 0;
	                                frame = 0;
	                            }
	                            break;

	                        case 3:
	                            stepCount++;
	                            if (stepCount > 8) {
	                                stepCount = 0;
	                                mode = 0;
	                                frame = 0;
	                                posX = baseX;
	                                posY = baseY;
	                                break;
	                            }
	                            // Frame 6 serves as both the knockback and the being-hit pose for
	                            // this type.
	                            frame = 6;
	                            if (facing == 0) {
	                                posX += 2;
	                            } else {
	                                posX -= 2;
	                                if (posX + game.snakeOffset[facing][frame] + game.offsetX < 0)
	                                    posX = -game.snakeOffset[facing][frame] - game.offsetX;
	                            }
	                            break;

	                        case 4:
	                            // The guard holds frames 4..5 and resets any other frame to 4.
	                            if (frame >= 4 && frame <= 5)
	                                break;
	                            frame = 4;
	                            break;

	                        case 5:
	                            // Dying shows only frame 7. The frame is fixed on every tick, so
	                            // the check below depends on frameTick alone.
	                            frame = 7;
	                            // Other modes leave frameTick at 0, 1 or 2, so the death completes
	                            // six to eight ticks after this mode starts, when frameTick
	                            // reaches 8.
	                            if (frame == 7 && frameTick >= 8) {
	                                paused = true;
	                                // While skill entry 1 is open, goldDrop takes 1..3 at 49 in 100
	                                // and dropType 7 comes at 49 in 100, skipping the dropType 2
	                                // roll. Otherwise goldDrop is rolled the same way and dropType 2
	                                // comes at 19 in 100. This type does not check the stage.
	                                if (game.skills.containsTask(1) && !game.skills.finished[game.skills.indexOfTask(1)]) {
	                                    if (Math.abs(game.random.nextInt()) % 100 > 50)
	                                        goldDrop = Math.abs(game.random.nextInt()) % 3 + 1;
	                                    if (Math.abs(game.random.nextInt()) % 100 > 50)
	                                        dropType = 7;
	                                    break;
	                                }
	                                if (Math.abs(game.random.nextInt()) % 100 > 50)
	                                    goldDrop = Math.abs(game.random.nextInt()) % 3 + 1;
	                                if (Math.abs(game.random.nextInt()) % 100 > 80)
	                                    dropType = 2;
	                            }
	                            break;

	                        case 6:
	                            frame = 6;
	                            actionTick++;
	                            if (actionTick == 4) {
	                                hidden = true;
	                                break;
	                            }
	                            if (actionTick == 21) {
	                                damageTaken -= game.hero.iceDamage + game.turnRoll;
	                                if (game.hero.iceDamage > 200) {
	                                    FloatingText text = new FloatingText(game.hero.iceDamage + game.turnRoll, posX + hitWidth / 2, posY - hitHeight, 23, 28, 1, game);
	                                    game.effects.addElement(text);
	                                } else {
	                                    FloatingText text = new FloatingText(game.hero.iceDamage + game.turnRoll, posX + hitWidth / 2, posY - hitHeight, 15, 19, 0, game);
	                                    game.effects.addElement(text);
	                                }
	                                hidden = false;
	                                break;
	                            }
	                            if (actionTick == 29) {
	                                if (damageTaken <= 0) {
	                                    mode = 5;
	                                } else {
	                                    mode = 0;
	                                }
	                                actionTick = -1;
	                            }
	                            break;
	                    }
	                    hitWidth = game.snakeFramePos[frame][2];
	                    hitHeight = game.snakeFramePos[frame][3];
	                    hitOffset = game.snakeOffset[facing][frame];
	                    return;

	                case 8:
	                    frameTick++;
	                    if (frameTick > 2) {
	                        frameTick = 0;
	                        if (mode == 1) {
	                            if (!walkBackward) {
	                                frame++;
	                            } else {
	                                frame--;
	                            }
	                        } else {
	                            frame++;
	                        }
	                    }
	                    switch (mode) {
	                        case 0:
	                            // Idle loops frames 0 and 1.
	                            if (frame < 0 || frame > 1)
	                                frame = 0;
	                            elapsed2++;
	                            if (elapsed2 > 20)
	                                elapsed2 = 0;
	                            break;

	                        case 1:
	                            // The run bounces in 6..8 around frame 7.
	                            if (frame < 6) {
	                                frame = 7;
	                                walkBackward = false;
	                            }
	                            if (frame > 8) {
	                                frame = 7;
	                                walkBackward = true;
	                            }
	                            if (facing == 1) {
	                                if (posY > game.hero.getPosY()) {
	                                    posY -= 5;
	                                    if (posY < game.hero.getPosY())
	                                        posY = game.hero.getPosY();
	                                }
	                                if (posY < game.hero.getPosY()) {
	                                    posY += 5;
	                                    if (posY > game.hero.getPosY())
	                                        posY = game.hero.getPosY();
	                                }
	                                // The contact test uses the frame width minus 10.
	                                if (GraphicsUtil.isRectOverlapping(posX + game.robbitOffset[facing][frame], posY, game.robbitFramePos[frame][2] - 10, game.robbitFramePos[frame][3], game.hero.getPosX(), game.hero.getPosY(), game.hero.getHitW(), game.hero.getHitH(), 1)) {
	                                    mode = 2;
	                                    // The strike span for this type is 2..3.
	                                    frame = 2;
	                                    if (game.hero.getState() != 8) {
	                                        game.hero.gaugeCurrent -= attackPower + game.turnRoll;
	                                        if (game.turnRoll < 5) {
	                                            FloatingText text = new FloatingText(attackPower + game.turnRoll, game.hero.getEffectX() + game.hero.getHitW() / 2, game.hero.getPosY() - game.hero.getHitH(), 15, 19, 0, game);
	                                            game.effects.addElement(text);
	                                        } else {
	                                            FloatingText text = new FloatingText(attackPower + game.turnRoll, game.hero.getEffectX() + game.hero.getHitW() / 2, game.hero.getPosY() - game.hero.getHitH(), 23, 28, 1, game);
	                                            game.effects.addElement(text);
	                                        }
	                                        if(game.hero.gaugeCurrent<=0){
	                                            game.hero.setState(((byte) (12)));
	                                        }
	                                        else{
	                                            game.hero.setState(((byte) (11)));
	                                        }
	                                    }
	                                } else {
	                                    posX += 10;
	                                }
	                            } else {
	                                if (posY > baseY) {
	                                    posY -= 5;
	                                    if (posY < baseY)
	                                        posY = baseY;
	                                }
	                                if (posY < baseY) {
	                                    posY += 5;
	                                    if (posY > baseY)
	                                        posY = baseY;
	                                }
	                                if (posX > baseX) {
	                                    posX -= 10;
	                                    if (posX < baseX)
	                                        posX = baseX;
	                                }
	                                if (posX < baseX) {
	                                    posY += 10;
	                                    if (posX > baseX)
	                                        posX = baseX;
	                                }
	                                if (posX == baseX && posY == baseY) {
	                                    mode = 0;
	                                    facing = 1;
	                                    turnDone = true;
	                                }
	                            }
	                            break;

	                        case 2:
	                            if (frame < 2 || frame > 3)
	                                frame = 2;
	                            if (frame == 3 && frameTick >= 2) {
	                                mode = 1;
	                                facing = 0;
	                                // The run restarts at frame 0, which the next tick's run check
	                                // moves to 7 with walkBackward false.
	                                frame = 0;
	                            }
	                            break;

	                        case 3:
	                            stepCount++;
	                            if (stepCount > 8) {
	                                stepCount = 0;
	                                mode = 0;
	                                frame = 0;
	                                posX = baseX;
	                                posY = baseY;
	                                break;
	                            }
	                            frame = 5;
	                            if (facing == 0) {
	                                posX += 2;
	                            } else {
	                                posX -= 2;
	                                if (posX + game.robbitOffset[facing][frame] + game.offsetX < 0)
	                                    posX = -game.robbitOffset[facing][frame] - game.offsetX;
	                            }
	                            break;

	                        case 4:
	                            if (frame >= 4 && frame <= 5)
	                                break;
	                            frame = 4;
	                            break;

	                        case 5:
	                            if (frame < 9 || frame > 10)
	                                frame = 9;
	                            if (frame == 10 && frameTick >= 2) {
	                                paused = true;
	                                // counts kills towards entry 0, which completes after five
	                                if (game.skills.containsTask(0) && !game.skills.finished[game.skills.indexOfTask(0)]) {
	                                    game.skills.progress[0]++;
	                                    if (game.skills.progress[0] >= 5)
	                                        game.skills.finished[game.skills.indexOfTask(0)] = true;
	                                }
	                                // The kill is counted before these rolls and whether or not
	                                // they pass. goldDrop takes 1..2, with a 49 in 100 chance.
	                                if (Math.abs(game.random.nextInt()) % 100 > 50)
	                                    goldDrop = Math.abs(game.random.nextInt()) % 2 + 1;
	                                // dropType 0 comes at 19 in 100, with no stage or skill check.
	                                if (Math.abs(game.random.nextInt()) % 100 > 80)
	                                    dropType = 0;
	                            }
	                            break;

	                        case 6:
	                            frame = 5;
	                            actionTick++;
	                            if (actionTick == 4) {
	                                hidden = true;
	                                break;
	                            }
	                            if (actionTick == 21) {
	                                damageTaken -= game.hero.iceDamage + game.turnRoll;
	                                if (game.hero.iceDamage > 200) {
	                                    FloatingText text = new FloatingText(game.hero.iceDamage + game.turnRoll, posX + hitWidth / 2, posY - hitHeight, 23, 28, 1, game);
	                                    game.effects.addElement(text);
	                                } else {
	                                    FloatingText text = new FloatingText(game.hero.iceDamage + game.turnRoll, posX + hitWidth / 2, posY - hitHeight, 15, 19, 0, game);
	                                    game.effects.addElement(text);
	                                }
	                                hidden = false;
	                                break;
	                            }
	                            if (actionTick == 29) {
	                                if (damageTaken <= 0) {
	                                    mode = 5;
	                                } else {
	                                    mode = 0;
	                                }
	                                actionTick = -1;
	                            }
	                            break;
	                    }
	                    hitWidth = game.robbitFramePos[frame][2];
	                    hitHeight = game.robbitFramePos[frame][3];
	                    hitOffset = game.robbitOffset[facing][frame];
	                    return;

	                case 9:
	                    frameTick++;
	                    if (frameTick > 2) {
	                        frameTick = 0;
	                        if (mode == 1) {
	                            if (!walkBackward) {
	                                frame++;
	                            } else {
	                                frame--;
	                            }
	                        } else {
	                            frame++;
	                        }
	                    }
	                    switch (mode) {
	                        case 0:
	                            // Idle loops frames 4 and 5.
	                            if (frame < 4 || frame > 5)
	                                frame = 4;
	                            elapsed2++;
	                            if (elapsed2 > 20)
	                                elapsed2 = 0;
	                            break;

	                        case 1:
	                            if (frame < 0) {
	                                frame = 1;
	                                walkBackward = false;
	                            }
	                            if (frame > 2) {
	                                frame = 1;
	                                walkBackward = true;
	                            }
	                            if (facing == 1) {
	                                if (posY > game.hero.getPosY()) {
	                                    posY -= 5;
	                                    if (posY < game.hero.getPosY())
	                                        posY = game.hero.getPosY();
	                                }
	                                if (posY < game.hero.getPosY()) {
	                                    posY += 5;
	                                    if (posY > game.hero.getPosY())
	                                        posY = game.hero.getPosY();
	                                }
	                                // The contact test uses the frame width minus 10. Contact only
	                                // starts the strike; damage comes later.
	                                if (GraphicsUtil.isRectOverlapping(posX + game.monkeyKingOffset[facing][frame], posY, game.monkeyKingFramePos[frame][2] - 10, game.monkeyKingFramePos[frame][3], game.hero.getPosX(), game.hero.getPosY(), game.hero.getHitW(), game.hero.getHitH(), 1)) {
	                                    mode = 2;
	                                    // The strike runs through five frames, 8..12, about
	                                    // fifteen ticks.
	                                    frame = 8;
	                                } else {
	                                    posX += 10;
	                                }
	                            } else {
	                                if (posY > baseY) {
	                                    posY -= 5;
	                                    if (posY < baseY)
	                                        posY = baseY;
	                                }
	                                if (posY < baseY) {
	                                    posY += 5;
	                                    if (posY > baseY)
	                                        posY = baseY;
	                                }
	                                if (posX > baseX) {
	                                    posX -= 10;
	                                    if (posX < baseX)
	                                        posX = baseX;
	                                }
	                                if (posX < baseX) {
	                                    posY += 10;
	                                    if (posX > baseX)
	                                        posX = baseX;
	                                }
	                                if (posX == baseX && posY == baseY) {
	                                    mode = 0;
	                                    facing = 1;
	                                    turnDone = true;
	                                }
	                            }
	                            break;

	                        case 2:
	                            if (frame < 8 || frame > 12)
	                                frame = 8;
	                            // frameTick is 0 only on the tick frame 12 is reached. Damage is
	                            // therefore applied once, at the start of the last strike frame,
	                            // two ticks before the strike ends.
	                            if (frame == 12 && frameTick == 0) {
	                                if (game.hero.getState() != 8) {
	                                    game.hero.gaugeCurrent -= attackPower + game.turnRoll;
	                                    if (game.turnRoll < 5) {
	                                        FloatingText text = new FloatingText(attackPower + game.turnRoll, game.hero.getEffectX() + game.hero.getHitW() / 2, game.hero.getPosY() - game.hero.getHitH(), 15, 19, 0, game);
	                                        game.effects.addElement(text);
	                                    } else {
	                                        FloatingText text = new FloatingText(attackPower + game.turnRoll, game.hero.getEffectX() + game.hero.getHitW() / 2, game.hero.getPosY() - game.hero.getHitH(), 23, 28, 1, game);
	                                        game.effects.addElement(text);
	                                    }
	                                    if(game.hero.gaugeCurrent<=0){
	                                        game.hero.setState(((byte) (12)));
	                                    }
	                                    else{
	                                        game.hero.setState(((byte) (11)));
	                                    }
	                                }
	                            }
	                            if (frame == 12 && frameTick >= 2) {
	                                mode = 1;
	                                facing = 0;
	                                frame = 0;
	                            }
	                            break;

	                        case 3:
	                            stepCount++;
	                            if (stepCount > 8) {
	                                stepCount = 0;
	                                mode = 0;
	                                frame = 0;
	                                posX = baseX;
	                                posY = baseY;
	                                break;
	                            }
	                            // Frame 3 serves as both the knockback and the being-hit pose for
	                            // this type.
	                            frame = 3;
	                            if (facing == 0) {
	                                posX += 2;
	                            } else {
	                                posX -= 2;
	                                if (posX + game.monkeyKingOffset[facing][frame] + game.offsetX < 0)
	                                    posX = -game.monkeyKingOffset[facing][frame] - game.offsetX;
	                            }
	                            break;

	                        case 4:
	                            // The guard holds frames 5..7 and resets any other frame to 5.
	                            if (frame >= 5 && frame <= 7)
	                                break;
	                            frame = 5;
	                            break;

	                        case 5:
	                            if (frame < 13 || frame > 15)
	                                frame = 13;
	                            if (frame == 15 && frameTick >= 2) {
	                                paused = true;
	                                // goldDrop takes 50..99, with a 49 in 100 chance.
	                                if (Math.abs(game.random.nextInt()) % 100 > 50)
	                                    goldDrop = Math.abs(game.random.nextInt()) % 50 + 50;
	                                // dropType 6 comes at 19 in 100, with no stage or skill check.
	                                if (Math.abs(game.random.nextInt()) % 100 > 80)
	                                    dropType = 6;
	                            }
	                            break;

	                        case 6:
	                            frame = 3;
	                            actionTick++;
	                            if (actionTick == 4) {
	                                hidden = true;
	                                break;
	                            }
	                            if (actionTick == 21) {
	                                damageTaken -= game.hero.iceDamage + game.turnRoll;
	                                if (game.hero.iceDamage > 200) {
	                                    FloatingText text = new FloatingText(game.hero.iceDamage + game.turnRoll, posX + hitWidth / 2, posY - hitHeight, 23, 28, 1, game);
	                                    game.effects.addElement(text);
	                                } else {
	                                    FloatingText text = new FloatingText(game.hero.iceDamage + game.turnRoll, posX + hitWidth / 2, posY - hitHeight, 15, 19, 0, game);
	                                    game.effects.addElement(text);
	                                }
	                                hidden = false;
	                                break;
	                            }
	                            if (actionTick == 29) {
	                                if (damageTaken <= 0) {
	                                    mode = 5;
	                                } else {
	                                    mode = 0;
	                                }
	                                actionTick = -1;
	                            }
	                            break;
	                    }
	                    hitWidth = game.monkeyKingFramePos[frame][2];
	                    hitHeight = game.monkeyKingFramePos[frame][3];
	                    hitOffset = game.monkeyKingOffset[facing][frame];
	                    // This break has the same effect as the return that ends the other types.
	                    break;
	            }
	        }
	    }

	public GameCanvas(MIDlet midlet, int p, int q, int w, int h, int f) {
		frameDelay = 64;
		splashDuration = 2048L;
		elapsed = 0L;
		this.midlet = midlet;
		loadResources();
		super.setFullScreenMode(true);
		Display.getDisplay(midlet).setCurrent(this);
	}


	// RC4 key schedule
	private void rc4Init(byte[] key) {
		for(int i = 0; i < 256; i++) {
			sb[i] = (byte)i;
		}
		int j = 0;
		byte temp;
		for (int i = 0 ; i < 256; i++) {
			// Bytes are signed, but & 0xFF keeps j in 0..255, because two's complement sums are
			// correct modulo 256.
			j = (j + sb[i] + key[i % key.length]) & 0xFF;
			temp = sb[i];
			sb[i] = sb[j];
			sb[j] = temp;
		}
		
		streamI = 0;
		streamJ = 0;
	}
	
	/**Simple string hash used by the label checks */
	private static final int hashString(String str) {
		byte[] a = str.getBytes();
		int out = 147;
		try {
			// Bytes are hashed from last to first and int overflow wraps. An empty string gives
			// 147.
			for (int i = a.length; --i >= 0; ) out = out * 147 ^ a[i];
		} catch (Exception v) {
			return out;
		}
		return out;
	}
	
	public static long nowMillis() {
		if (stage >= 1) return System.currentTimeMillis();
		else return 0L;
	}
	
	public static InputStream getResourceStream(Class c, String type) {
		if (stage >= 1) {
			if (c != null) return c.getResourceAsStream(type);
			else {
				if (!type.startsWith("/")) {
					type = new StringBuffer().append("/").append(type).toString();
				}
				return "".getClass().getResourceAsStream(type);
			}
		} else return null;
	}

	private String decodeString(String plain) {
		char[] res = new char[plain.length()];
		plain.getChars(0, plain.length(), res, 0);
		int t = (char) 0;
		for (int i = 0; i < res.length; i++) {
			res[i]			 = (char) ((res[i] - (char)1) ^ t++);
		}
		return new String(res);
	}

	// RC4 keystream applied to c bytes
	private void rc4Process(byte[] inbuf, int ibo, byte[] outbuf, int obo, int c) {
		// Local copies are written back at the end, so the next call continues the same keystream.
		int x = this.streamI;
		int y = this.streamJ;
		for (int i = 0; i < c; i++) {
			x = (x + 1) & 0xFF;
			y = (y + sb[x]) & 0xFF;
			byte tb  = sb[x];
			sb[x] = sb[y];
			sb[y] = tb;
			outbuf[obo + i] = (byte) (inbuf[ibo + i] ^ sb[(sb[x] + sb[y]) & 0xFF]);
		}
		this.streamI = x;
		this.streamJ = y;
	}


	private final void sha1Reset() {
		h0 = 0x67452301;
		h1 = 0xefcdab89;
		h2 = 0x98badcfe;
		h3 = 0x10325476;
		h4 = 0;
		c = 0;
		bufOff = 0;
		h4 = 0xc3d2e1f0;
		buf = new byte[64];
		w = new int[80];
	}
	
	private static void writeInt(byte[] a, int i, int v) {
		a[i++] = (byte)(v >>> 24);
		a[i++] = (byte)(v >>> 16);
		a[i++] = (byte)(v >>> 8);
		a[i] = (byte)v;
	}
	
	private void sha1Block(final byte[] block, int offset) {
		final int[] w = this.w; // array is 80 long
		for (int i = 0; i < 16; i++, offset += 4)
			w[i] = (block[offset]) << 24 |
					(block[offset + 1] & 0xFF) << 16 |
					(block[offset + 2] & 0xFF) << 8 |
					block[offset + 3] & 0xFF;
		for (int i = 16 ; i < 80; i++) {
			int x = w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16];
			w[i] = (x << 1) | (x >>> 31);
		}

		int a,b,c,d,e, t;
		a = h0;
		b = h1;
		c = h2;
		d = h3;
		e = h4;
		int i = 0;

		while (i < 20) {
			t = ((a << 5) | (a >>> 27)) +
					((b & c) | ((~b) & d)) +
					e + w[i++] + 0x5A827999;
			e = d;
			d = c;
			c = (b << 30) | (b >>> 2);
			b = a;
			a = t;
		}

		while (i < 40) {
			t = ((a << 5) | (a >>> 27)) +
					(b ^ c ^ d) +
					e + w[i++] + 0x6ED9EBA1;
			e = d;
			d = c;
			c = (b << 30) | (b >>> 2);
			b = a;
			a = t;
		}

		while (i < 60) {
			t =  ((a << 5) | (a >>> 27)) +
					((b & c) | (b & d) | (c & d)) +
					e + w[i++] - 0x70E44324;
			e = d;
			d = c;
			c = (b << 30) | (b >>> 2);
			b = a;
			a = t;
		}

		while (i < 80) {
			t = ((a << 5) | (a >>> 27)) +
					(b ^ c ^ d) + e + w[i++] - 0x359D3E2A;
			e = d;
			d = c;
			c = (b << 30) | (b >>> 2);
			b = a;
			a = t;
		}
		h0 += a;
		h1 += b;
		h2 += c;
		h3 += d;
		h4 += e;
		// c counts message bits, 512 per 64-byte block.
		this.c += 512;
	}

	private final void sha1Finish(final byte[] out, int outOffset) {
		final byte[] buf = this.buf;
		if (buf != null) {
			int l = this.bufOff;
			final long c = this.c + (l << 3);
			buf[l++] = (byte)(0x80);
			// After the 0x80 byte, if more than 56 bytes are used there is no room for the 8-byte
			// length, so an extra block is padded and processed.
			if (l > 56) {
				while (l < 64) {
					buf[l++] = (byte) 0;
				}
				sha1Block(buf, 0);
				l = 0;
			}
			while (l < 56) {
				buf[l++] = 0;
			}
			writeInt(buf, 56, (int)(c >> 32));
			writeInt(buf, 60, (int)c);
			sha1Block(buf, 0);
			// With buf and w cleared, a second finish only rewrites the same digest. sha1Reset is
			// needed before hashing again.
			this.buf = null;
			this.w = null;
		}
		writeInt(out, outOffset, h0);
		writeInt(out, (outOffset + 4), h1);
		writeInt(out, (outOffset + 8), h2);
		writeInt(out, (outOffset + 12), h3);
		writeInt(out, (outOffset + 16), h4);
	}

	private final byte[] sha1Digest() {
		byte[] out = new byte[20];
		sha1Finish(out, 0);
		return out;
	}

	private final void update(byte[] inbuf, int off, int len) {
		if (bufOff > 0) {
			int l = 64 - bufOff;
			if (len >= l) {
				System.arraycopy(inbuf, off, this.buf, this.bufOff, l);
				sha1Block(this.buf, 0);
				this.bufOff = 0;
				off += l;
				len -= l;
			}
		}
		while (len >= 64) {
			sha1Block(inbuf, off);
			off += 64;
			len -= 64;
		}
		System.arraycopy(inbuf, off, this.buf, this.bufOff, len);
		this.bufOff += len;
	}
	
	public static Displayable getCurrentDisplayable() {
		return Display.getDisplay(midlet).getCurrent() == null ? null : stage < 1 ? null : Display.getDisplay(midlet).getCurrent();
	}
	
	private void advanceStage() {
		stage += 1;
	}
	
	private static final int readInt(byte[] b, int i) {
		return (b[i] & 0xFF) << 24 |
				(b[i+1] & 0xFF) << 16 |
				(b[i+2] & 0xFF) << 8 |
				b[i+3] & 0xFF;
	}
	
	// Checks the version byte, decrypts with RC4 keyed from SHA-1, then verifies the trailing SHA-1
	private byte[] decrypt(byte[] ak, byte[] groupkey) {
		int dl = groupkey.length;
		byte[] plain;
		int hl = 8;
		int bl = dl - hl;
		int fl = 20;
		int ilen = 4;
		int tmp;
		// The minimum length is 36 bytes: an 8-byte header, a 20-byte SHA-1 trailer and two 4-byte
		// ints.
		if (dl < hl + fl + 2*ilen) { throw new IllegalArgumentException();}
		byte[] expected;
		if (groupkey[0] != this.version) { throw new IllegalArgumentException(); }
		sha1Reset();
		// The RC4 key is the SHA-1 of header bytes 1 to 7 followed by ak, so changing any header
		// byte changes the keystream.
		update(groupkey, 1, 7);
		update(ak, 0, ak.length);
		rc4Init(sha1Digest());
		plain = new byte[bl];
		rc4Process(groupkey, hl, plain, 0, bl);
		sha1Reset();
		update(groupkey, 0, hl);
		// The check hash covers the plaintext header plus the decrypted body without its last 20
		// bytes, which hold the expected digest.
		update(plain, 0, plain.length - fl);
		expected = sha1Digest();
		for (int i = 0; i < fl; i++) {
			if (expected[i] != plain[bl - fl + i]) {throw new IllegalArgumentException();}
		}
		tmp = readInt(plain, 0);
		byte[] out = new byte[tmp];
		// The first int gives the output length and the second must be -1. If the first is smaller
		// than the copied length, arraycopy throws and loadData returns null.
		if (readInt(plain, ilen) != -1) { throw new IllegalArgumentException(); }
		
		// This copies bl - 28 bytes. For dl = 100, bl = 92 and 64 bytes are copied.
		System.arraycopy(plain, 2*ilen, out, 0, bl - fl - 2*ilen);
		return out;
	}

	private byte[] loadData() {
		try {
			byte[] key = new byte[16];
			System.arraycopy(decodeString("da2c=32c").getBytes(), 0, key, 0, 8);
			System.arraycopy(decodeString(":abch4eb").getBytes(), 0, key, 8, 8);
			return decrypt(key, data);
		} catch(Exception e) {
			return null;
		}
	}

	private void loadResources() {
		try {
			data = loadData();
			int iof = 0;
			for (int i = 0; i < labels.length; i++) {
				labels[i] = new StringBuffer().append("").append((data[iof] & 0xFF) << 24 |
						(data[iof+1] & 0xFF) << 16 |
						(data[iof+2] & 0xFF) << 8 | data[iof+3] & 0xFF).toString();
				iof += 4;
			}
			// The image bytes start at offset 80 of the decrypted data.
			splash = Image.createImage(data, 80, data.length - 80);
			data = null;
			if (splash == null) midlet.notifyDestroyed();
		} catch (Exception any) {
			data = null;
			// Any failure, including a null result from loadData, ends the midlet.
			midlet.notifyDestroyed();
		}
	}

	//Draw the text effect.
	private static final void DrawEffect(Graphics g, String a, int x, int y) {
		g.setColor(0x00000000);
		// The four 1-pixel offsets in black form an outline under the white text. 20 is TOP |
		// LEFT.
		g.drawString(a, x, y - 1, 20);
		g.drawString(a, x - 1, y, 20);
		g.drawString(a, x + 1, y, 20);
		g.drawString(a, x, y + 1, 20);
		g.setColor(0x00FFFFFF);
		g.drawString(a, x, y, 20);
	}
	
	//Hand control over to the game
	public void startGame() throws Exception {
		((GPMain)midlet).reinitialize();
		((GPMain)midlet).resume();
	}
	
	private void tick() {
	}
	
	public void run() {
		long start = 0L;
		int s;
		while (elapsed < splashDuration) {
			if (isShown()) {
				start = System.currentTimeMillis();
				// tick
				tick();
				repaint();
				serviceRepaints();
				// elapsed advances by frameDelay per shown frame, not by real time. While the canvas is
				// hidden it does not advance.
				s = (int) (System.currentTimeMillis() - start);
				if(s < frameDelay) {
					try {
						Thread.sleep(frameDelay - s);
					} catch(Exception e) {
					}
					elapsed += frameDelay;
				} else {
					elapsed += frameDelay;
				}
			} else {
				// Until the display shows the splash. The call keeps a compiled loop re-reading
				// isShown(); without it the JIT may test it once and spin for ever.
				Thread.yield();
			}
		}
		// Once stage is 1 or more, nowMillis, getResourceStream and getCurrentDisplayable return
		// real values. Exceptions from startGame are discarded.
		advanceStage();
		try {
			startGame();
		}
		catch(Exception e) {
		}
	}

	public void launch() {
		Thread th = new Thread(this);
		th.start();
	}

	public void paint(Graphics g) {
		
		if (stage < 1) {
			// Only one label is decoded per paint, up to 20, and only while the splash is showing.
			if (dataPtr < 20) {
				labels[dataPtr] = decodeString(labels[dataPtr]);
				dataPtr++;
			}
			g.setColor(0x00000000);
			g.fillRect(0,0,getWidth(), getHeight());
			g.setColor(0x00FFFFFF);
			if (splash != null) {
				g.drawImage(splash, (getWidth()/2), (getHeight()/2), Graphics.HCENTER | Graphics.VCENTER);
			}
			return;
		}
	}
	
	public static boolean verifyString6() {
		// The hash is compared after subtracting elapsed, so the result depends on elapsed, which
		// run leaves at 2048 (32 shown frames of 64 ms).
		if (expectedHash6 != hashString(labels[6]) - elapsed) return true;
		return false;
	}
	public static boolean verifyString7() {
		if (expectedHash7 != hashString(labels[7]) - elapsed) return true;
		return false;
	}
	public static boolean isLabel2Modified() {
		if (expectedHash2 != hashString(labels[2]) - elapsed) return true;
		return false;
	}
}
