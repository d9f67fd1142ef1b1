/*
 * Holds a table of small int constants and a set of int arrays as static fields, with no methods,
 * no state beyond these fields and no call order to keep. Every int constant lies between 0 and
 * 62, and many of them share one value. Each array is non-empty, from 1 to 67 elements long, and
 * strictly ascending with no value repeated inside it. The ints are constant variables, so code
 * that uses them keeps its own copy of each value and must be recompiled to see a change. The
 * arrays are built once when the class initializes, and every reader shares those same instances.
 */
package app.resources2;

/**
 * Declares no constructor, so Java supplies a public no-argument one; an instance would carry
 * nothing, since every field is static.
 */
public final class StyleableAttrs {

    /**
     * A value here says nothing about which name it belongs to: attrIndexA, attrIndexM,
     * attrIndexZ, attrIndexJ1 and attrIndexLowerG all hold 5. Comparing by value cannot tell them
     * apart, and any two equal constants used as case labels in one switch fail to compile as
     * duplicates.
     */
    public static final int attrIndexA = 5;
    /**
     * The 0-suffixed series rises by one per letter from here, 19 at A0 to 37 at S0, then jumps to
     * 39 at T0, so no 0-suffixed constant holds 38.
     */
    public static final int attrIndexA0 = 19;
    /**
     * The 1-suffixed constants do not follow letter order at the start: A1 is 2 while C1 and E1
     * are 0, and the steady climb only begins at F1 = 1.
     */
    public static final int attrIndexA1 = 2;
    public static final int attrIndexA2 = 1;
    public static final int attrIndexA3 = 11;
    /**
     * The 4-suffixed series runs one ahead of the 0-suffixed one, 20 at A4 against 19 at A0, until
     * both reach 39 at T.
     */
    public static final int attrIndexA4 = 20;
    public static final int attrIndexB = 6;
    /**
     * attrIndexB0 equals attrIndexA4 at 20, so equal values across different suffix series do not
     * tie the two names to each other.
     */
    public static final int attrIndexB0 = 20;
    public static final int attrIndexB3 = 12;
    public static final int attrIndexB4 = 21;
    public static final int attrIndexC = 7;
    public static final int attrIndexC0 = 21;
    /**
     * attrIndexC1 and attrIndexC2 are both 0, so even two constants under one letter can share a
     * value.
     */
    public static final int attrIndexC1 = 0;
    public static final int attrIndexC2 = 0;
    public static final int attrIndexC3 = 13;
    public static final int attrIndexC4 = 22;
    public static final int attrIndexD = 8;
    public static final int attrIndexD0 = 22;
    public static final int attrIndexD2 = 1;
    public static final int attrIndexD3 = 14;
    public static final int attrIndexD4 = 23;
    public static final int attrIndexE = 9;
    public static final int attrIndexE0 = 23;
    public static final int attrIndexE1 = 0;
    public static final int attrIndexE3 = 15;
    public static final int attrIndexE4 = 24;
    /**
     * attrIndexF ends the first plain-letter run, which starts at 5 with A and climbs to 10; G has
     * no plain constant, and the run restarts at 0 with H.
     */
    public static final int attrIndexF = 10;
    public static final int attrIndexF0 = 24;
    public static final int attrIndexF1 = 1;
    public static final int attrIndexF2 = 0;
    public static final int attrIndexF3 = 16;
    public static final int attrIndexF4 = 25;
    public static final int attrIndexG0 = 25;
    public static final int attrIndexG1 = 2;
    public static final int attrIndexG2 = 1;
    public static final int attrIndexG3 = 17;
    public static final int attrIndexG4 = 26;
    /**
     * The plain-letter series starts again from 0 here, as it does later at U, LowerB, LowerK,
     * LowerN and LowerV, so a plain constant's value cannot be worked out from its letter's
     * position in the alphabet.
     */
    public static final int attrIndexH = 0;
    public static final int attrIndexH0 = 26;
    public static final int attrIndexH1 = 3;
    public static final int attrIndexH2 = 2;
    public static final int attrIndexH3 = 18;
    public static final int attrIndexH4 = 27;
    public static final int attrIndexI = 1;
    public static final int attrIndexI0 = 27;
    public static final int attrIndexI1 = 4;
    public static final int attrIndexI3 = 19;
    public static final int attrIndexI4 = 28;
    public static final int attrIndexJ = 2;
    public static final int attrIndexJ0 = 28;
    public static final int attrIndexJ1 = 5;
    public static final int attrIndexJ2 = 0;
    public static final int attrIndexJ3 = 20;
    public static final int attrIndexJ4 = 29;
    public static final int attrIndexK = 3;
    public static final int attrIndexK0 = 29;
    public static final int attrIndexK1 = 6;
    public static final int attrIndexK2 = 1;
    public static final int attrIndexK3 = 21;
    public static final int attrIndexK4 = 30;
    public static final int attrIndexL = 4;
    public static final int attrIndexL0 = 30;
    public static final int attrIndexL1 = 7;
    public static final int attrIndexL2 = 2;
    public static final int attrIndexL3 = 22;
    public static final int attrIndexL4 = 31;
    public static final int attrIndexM = 5;
    public static final int attrIndexM0 = 31;
    public static final int attrIndexM1 = 8;
    public static final int attrIndexM3 = 23;
    public static final int attrIndexM4 = 32;
    public static final int attrIndexN = 6;
    public static final int attrIndexN0 = 32;
    public static final int attrIndexN1 = 9;
    public static final int attrIndexN2 = 0;
    public static final int attrIndexN3 = 24;
    public static final int attrIndexN4 = 33;
    public static final int attrIndexO = 7;
    public static final int attrIndexO0 = 33;
    public static final int attrIndexO1 = 10;
    public static final int attrIndexO3 = 25;
    public static final int attrIndexO4 = 34;
    public static final int attrIndexP = 8;
    public static final int attrIndexP0 = 34;
    public static final int attrIndexP1 = 11;
    public static final int attrIndexP2 = 0;
    public static final int attrIndexP4 = 35;
    public static final int attrIndexQ = 9;
    public static final int attrIndexQ0 = 35;
    public static final int attrIndexQ1 = 12;
    /**
     * The 3-suffixed series drops to 0 here after attrIndexO3 = 25, with no P3 between them, and
     * then climbs by one per letter to Z3 = 9.
     */
    public static final int attrIndexQ3 = 0;
    public static final int attrIndexQ4 = 36;
    public static final int attrIndexR = 10;
    public static final int attrIndexR0 = 36;
    public static final int attrIndexR1 = 13;
    public static final int attrIndexR2 = 0;
    public static final int attrIndexR3 = 1;
    public static final int attrIndexR4 = 37;
    public static final int attrIndexS = 11;
    public static final int attrIndexS0 = 37;
    public static final int attrIndexS1 = 14;
    public static final int attrIndexS3 = 2;
    public static final int attrIndexS4 = 38;
    /**
     * attrIndexT0 and attrIndexT4 are both 39, as U0 and U4 share 40 and V0 and V4 share 41, so a
     * test such as attrIndexT0 == attrIndexT4 is true.
     */
    public static final int attrIndexT0 = 39;
    public static final int attrIndexT1 = 15;
    public static final int attrIndexT2 = 0;
    public static final int attrIndexT3 = 3;
    public static final int attrIndexT4 = 39;
    public static final int attrIndexU = 0;
    public static final int attrIndexU0 = 40;
    public static final int attrIndexU1 = 16;
    public static final int attrIndexU2 = 1;
    public static final int attrIndexU3 = 4;
    public static final int attrIndexU4 = 40;
    public static final int attrIndexV = 1;
    public static final int attrIndexV0 = 41;
    /**
     * attrIndexV1 is 19 right after attrIndexU1 = 16, so no 1-suffixed constant holds 17 or 18.
     */
    public static final int attrIndexV1 = 19;
    public static final int attrIndexV2 = 2;
    public static final int attrIndexV3 = 5;
    public static final int attrIndexV4 = 41;
    public static final int attrIndexW = 2;
    public static final int attrIndexW1 = 20;
    public static final int attrIndexW2 = 3;
    public static final int attrIndexW3 = 6;
    public static final int attrIndexW4 = 42;
    public static final int attrIndexX = 3;
    /**
     * The 0-suffixed series starts again from 0 here, with X0 0, Y0 1 and Z0 2, and goes on at
     * LowerA0 = 6, skipping 3 to 5.
     */
    public static final int attrIndexX0 = 0;
    public static final int attrIndexX2 = 4;
    public static final int attrIndexX3 = 7;
    public static final int attrIndexX4 = 43;
    public static final int attrIndexY = 4;
    public static final int attrIndexY0 = 1;
    public static final int attrIndexY1 = 0;
    public static final int attrIndexY2 = 5;
    public static final int attrIndexY3 = 8;
    public static final int attrIndexY4 = 44;
    public static final int attrIndexZ = 5;
    public static final int attrIndexZ0 = 2;
    public static final int attrIndexZ1 = 1;
    public static final int attrIndexZ2 = 6;
    public static final int attrIndexZ3 = 9;
    public static final int attrIndexZ4 = 45;
    /**
     * The Lower names have no plain attrIndexLowerA, and they bring a 5-suffixed series that picks
     * up at 46, one past attrIndexZ4 = 45.
     */
    public static final int attrIndexLowerA0 = 6;
    public static final int attrIndexLowerA1 = 3;
    public static final int attrIndexLowerA2 = 2;
    /**
     * attrIndexLowerA3 is 7, the same value as attrIndexX3, so the 3-suffixed values repeat across
     * the upper and Lower names.
     */
    public static final int attrIndexLowerA3 = 7;
    /**
     * The Lower 4-suffixed values step by two at first, 10, 12, 14 for LowerA4 to LowerC4, and
     * then start again from 0 at LowerE4.
     */
    public static final int attrIndexLowerA4 = 10;
    public static final int attrIndexLowerA5 = 46;
    public static final int attrIndexLowerB = 0;
    public static final int attrIndexLowerB0 = 7;
    public static final int attrIndexLowerB1 = 4;
    public static final int attrIndexLowerB3 = 8;
    public static final int attrIndexLowerB4 = 12;
    public static final int attrIndexLowerB5 = 47;
    public static final int attrIndexLowerC = 1;
    public static final int attrIndexLowerC0 = 8;
    public static final int attrIndexLowerC1 = 5;
    public static final int attrIndexLowerC2 = 1;
    public static final int attrIndexLowerC3 = 9;
    public static final int attrIndexLowerC4 = 14;
    public static final int attrIndexLowerC5 = 48;
    public static final int attrIndexLowerD = 2;
    public static final int attrIndexLowerD0 = 9;
    public static final int attrIndexLowerD1 = 6;
    public static final int attrIndexLowerD2 = 2;
    public static final int attrIndexLowerD5 = 49;
    public static final int attrIndexLowerE = 3;
    public static final int attrIndexLowerE0 = 10;
    public static final int attrIndexLowerE2 = 3;
    public static final int attrIndexLowerE3 = 0;
    public static final int attrIndexLowerE4 = 0;
    public static final int attrIndexLowerE5 = 50;
    public static final int attrIndexLowerF = 4;
    public static final int attrIndexLowerF0 = 11;
    public static final int attrIndexLowerF1 = 0;
    public static final int attrIndexLowerF2 = 4;
    public static final int attrIndexLowerF3 = 1;
    public static final int attrIndexLowerF5 = 51;
    public static final int attrIndexLowerG = 5;
    public static final int attrIndexLowerG1 = 1;
    public static final int attrIndexLowerG2 = 6;
    public static final int attrIndexLowerG3 = 2;
    public static final int attrIndexLowerG4 = 0;
    public static final int attrIndexLowerG5 = 52;
    public static final int attrIndexLowerH = 6;
    /**
     * The 0-suffixed series starts again from 0 at LowerH0 and climbs by one per letter to 18 at
     * LowerZ0.
     */
    public static final int attrIndexLowerH0 = 0;
    public static final int attrIndexLowerH2 = 7;
    public static final int attrIndexLowerH3 = 3;
    public static final int attrIndexLowerH4 = 1;
    /**
     * attrIndexLowerH5 is 55 right after attrIndexLowerG5 = 52, so no 5-suffixed constant holds 53
     * or 54.
     */
    public static final int attrIndexLowerH5 = 55;
    public static final int attrIndexLowerI = 7;
    public static final int attrIndexLowerI0 = 1;
    public static final int attrIndexLowerI1 = 0;
    public static final int attrIndexLowerI2 = 8;
    public static final int attrIndexLowerI3 = 4;
    public static final int attrIndexLowerI4 = 2;
    public static final int attrIndexLowerI5 = 56;
    public static final int attrIndexLowerJ0 = 2;
    public static final int attrIndexLowerJ1 = 1;
    public static final int attrIndexLowerJ2 = 9;
    public static final int attrIndexLowerJ3 = 5;
    public static final int attrIndexLowerJ4 = 3;
    public static final int attrIndexLowerJ5 = 57;
    public static final int attrIndexLowerK = 0;
    public static final int attrIndexLowerK0 = 3;
    public static final int attrIndexLowerK1 = 2;
    public static final int attrIndexLowerK3 = 6;
    public static final int attrIndexLowerK4 = 4;
    public static final int attrIndexLowerK5 = 58;
    public static final int attrIndexLowerL = 1;
    public static final int attrIndexLowerL0 = 4;
    public static final int attrIndexLowerL2 = 0;
    public static final int attrIndexLowerL3 = 7;
    public static final int attrIndexLowerL4 = 5;
    public static final int attrIndexLowerL5 = 59;
    public static final int attrIndexLowerM0 = 5;
    public static final int attrIndexLowerM1 = 0;
    public static final int attrIndexLowerM2 = 1;
    public static final int attrIndexLowerM4 = 6;
    public static final int attrIndexLowerM5 = 60;
    public static final int attrIndexLowerN = 0;
    public static final int attrIndexLowerN0 = 6;
    public static final int attrIndexLowerN1 = 1;
    public static final int attrIndexLowerN2 = 2;
    public static final int attrIndexLowerN3 = 0;
    public static final int attrIndexLowerN4 = 7;
    public static final int attrIndexLowerN5 = 61;
    public static final int attrIndexLowerO = 1;
    public static final int attrIndexLowerO0 = 7;
    public static final int attrIndexLowerO2 = 3;
    public static final int attrIndexLowerO4 = 8;
    /**
     * At 62, attrIndexLowerO5 holds the largest value of any int constant in the class.
     */
    public static final int attrIndexLowerO5 = 62;
    public static final int attrIndexLowerP = 2;
    public static final int attrIndexLowerP0 = 8;
    public static final int attrIndexLowerP1 = 0;
    public static final int attrIndexLowerP2 = 4;
    public static final int attrIndexLowerP3 = 0;
    public static final int attrIndexLowerP4 = 9;
    public static final int attrIndexLowerQ = 3;
    public static final int attrIndexLowerQ0 = 9;
    public static final int attrIndexLowerQ2 = 5;
    public static final int attrIndexLowerQ3 = 1;
    public static final int attrIndexLowerQ4 = 10;
    /**
     * The 5-suffixed series starts again from 0 here, after 62 at LowerO5, with no LowerP5 between
     * them.
     */
    public static final int attrIndexLowerQ5 = 0;
    public static final int attrIndexLowerR = 4;
    public static final int attrIndexLowerR0 = 10;
    public static final int attrIndexLowerR1 = 0;
    public static final int attrIndexLowerR2 = 6;
    public static final int attrIndexLowerR3 = 2;
    public static final int attrIndexLowerR4 = 11;
    public static final int attrIndexLowerR5 = 1;
    public static final int attrIndexLowerS = 5;
    public static final int attrIndexLowerS0 = 11;
    public static final int attrIndexLowerS1 = 1;
    public static final int attrIndexLowerS2 = 7;
    public static final int attrIndexLowerS3 = 3;
    public static final int attrIndexLowerS4 = 12;
    public static final int attrIndexLowerS5 = 2;
    public static final int attrIndexLowerT = 6;
    public static final int attrIndexLowerT0 = 12;
    public static final int attrIndexLowerT2 = 8;
    public static final int attrIndexLowerT3 = 4;
    public static final int attrIndexLowerT4 = 13;
    public static final int attrIndexLowerU0 = 13;
    public static final int attrIndexLowerU1 = 0;
    public static final int attrIndexLowerU2 = 9;
    public static final int attrIndexLowerU3 = 5;
    public static final int attrIndexLowerU4 = 14;
    public static final int attrIndexLowerV = 0;
    public static final int attrIndexLowerV0 = 14;
    public static final int attrIndexLowerV1 = 1;
    public static final int attrIndexLowerV3 = 6;
    public static final int attrIndexLowerV4 = 15;
    public static final int attrIndexLowerW = 1;
    public static final int attrIndexLowerW0 = 15;
    public static final int attrIndexLowerW1 = 2;
    public static final int attrIndexLowerW2 = 0;
    public static final int attrIndexLowerW3 = 7;
    public static final int attrIndexLowerW4 = 16;
    public static final int attrIndexLowerX = 2;
    public static final int attrIndexLowerX0 = 16;
    public static final int attrIndexLowerX2 = 1;
    public static final int attrIndexLowerX3 = 8;
    public static final int attrIndexLowerX4 = 17;
    public static final int attrIndexLowerY = 3;
    public static final int attrIndexLowerY0 = 17;
    public static final int attrIndexLowerY1 = 0;
    public static final int attrIndexLowerY3 = 9;
    public static final int attrIndexLowerY4 = 18;
    public static final int attrIndexLowerZ = 4;
    public static final int attrIndexLowerZ0 = 18;
    public static final int attrIndexLowerZ1 = 1;
    public static final int attrIndexLowerZ2 = 0;
    public static final int attrIndexLowerZ3 = 10;
    public static final int attrIndexLowerZ4 = 19;

    /**
     * final fixes only the array reference: every reader shares this one instance, so a write to
     * an element is seen by all. Like every array below, it is strictly ascending, and inserting a
     * value moves each later element up one position.
     */
    public static final int[] attrSetAlpha = {
            0x010100d4, 0x0101048f, 0x01010540, 0x7f040138,
            0x7f04014c, 0x7f040225, 0x7f040226, 0x7f0402ff
    };

    /**
     * Holds two values that differ by one, at positions 0 and 1.
     */
    public static final int[] attrSetBeta = {
            0x7f040222, 0x7f040223
    };

    public static final int[] attrSetGamma = {
            0x7f040041, 0x7f04004b, 0x7f04004d, 0x7f04019d,
            0x7f04025d, 0x7f040282, 0x7f040396
    };

    /**
     * The last three of its 11 elements are the same values, in the same order, as the whole of
     * attrSetOmicron.
     */
    public static final int[] attrSetDelta = {
            0x7f040049, 0x7f040138, 0x7f040157, 0x7f040158,
            0x7f040159, 0x7f04015a, 0x7f04015b, 0x7f040196,
            0x7f04028d, 0x7f04028f, 0x7f040290
    };

    public static final int[] attrSetEpsilon = {
            0x7f040049, 0x7f040138, 0x7f0401b6, 0x7f0401b9,
            0x7f0401bb, 0x7f0401bc, 0x7f0401bf, 0x7f0401cb,
            0x7f0401cc, 0x7f0401cd, 0x7f0401d4, 0x7f040265
    };

    /**
     * Its 13 elements end with the two values that make up attrSetPsi, which also end attrSetEta
     * and attrSetRho at higher positions.
     */
    public static final int[] attrSetZeta = {
            0x01010440, 0x7f040049, 0x7f040054, 0x7f040055,
            0x7f040056, 0x7f040057, 0x7f040058, 0x7f04005a,
            0x7f04005b, 0x7f04005c, 0x7f040189, 0x7f0402d1,
            0x7f0402d4
    };

    /**
     * With 46 elements, positions run from 0 to 45. Ascending order puts the seven values below
     * 0x7f000000 ahead of the other 39.
     */
    public static final int[] attrSetEta = {
            0x01010034, 0x01010095, 0x01010098, 0x010100ab,
            0x0101011f, 0x0101014f, 0x010101e5, 0x7f040090,
            0x7f040091, 0x7f040094, 0x7f040095, 0x7f040097,
            0x7f040098, 0x7f040099, 0x7f04009b, 0x7f04009c,
            0x7f04009d, 0x7f04009e, 0x7f04009f, 0x7f0400a0,
            0x7f0400a1, 0x7f0400a6, 0x7f0400a7, 0x7f0400a8,
            0x7f0400aa, 0x7f0400b3, 0x7f0400b4, 0x7f0400b5,
            0x7f0400b6, 0x7f0400b7, 0x7f0400b8, 0x7f0400b9,
            0x7f040143, 0x7f040194, 0x7f0401a0, 0x7f0401a4,
            0x7f0402c1, 0x7f0402d1, 0x7f0402d4, 0x7f0402dd,
            0x7f040349, 0x7f04034d
    };

    /**
     * Shares 0x7f0402cf and 0x7f0402e4 with attrSetSigma, though at different positions: 4 and 6
     * here, 1 and 2 there.
     */
    public static final int[] attrSetTheta = {
            0x7f04008f, 0x7f0400a2, 0x7f0400a3, 0x7f0400a4,
            0x7f0402cf, 0x7f0402e3, 0x7f0402e4
    };

    public static final int[] attrSetIota = {
            0x7f0400af, 0x7f0400b2
    };

    /**
     * The element at position 1 is the only element of attrSetTint.
     */
    public static final int[] attrSetKappa = {
            0x7f0400b0, 0x7f040255, 0x7f0402d0
    };

    public static final int[] attrSetLambda = {
            0x7f040052, 0x7f040053
    };

    /**
     * Holds only the value at position 0 of attrSetLambda, as a separate one-element array.
     */
    public static final int[] attrSetMu = {
            0x7f040052
    };

    public static final int[] attrSetNu = {
            0x7f0401c7, 0x7f040229
    };

    public static final int[] attrSetXi = {
            0x01010109, 0x01010200, 0x7f040186
    };

    /**
     * Repeats the last three elements of attrSetDelta as its own array, so a write to one does not
     * change the other.
     */
    public static final int[] attrSetOmicron = {
            0x7f04028d, 0x7f04028f, 0x7f040290
    };

    public static final int[] attrSetPi = {
            0x01010220
    };

    /**
     * Its 21 elements start with 0x010100d4, the same first element as attrSetAlpha, and positions
     * 1 to 4 match the first four elements of attrSetUpsilon.
     */
    public static final int[] attrSetRho = {
            0x010100d4, 0x010101b7, 0x010101b8, 0x010101b9,
            0x010101ba, 0x010101e5, 0x7f040049, 0x7f04004a,
            0x7f0400f7, 0x7f040138, 0x7f04019f, 0x7f0401a1,
            0x7f0401a2, 0x7f0401a3, 0x7f0401a5, 0x7f0401a6,
            0x7f0402c1, 0x7f0402d1, 0x7f0402d4, 0x7f040301,
            0x7f040302
    };

    public static final int[] attrSetSigma = {
            0x7f04008e, 0x7f0402cf, 0x7f0402e4
    };

    /**
     * Ten elements, positions 0 to 9; only position 0 is below 0x7f000000.
     */
    public static final int[] attrSetTau = {
            0x0101020d, 0x7f04010f, 0x7f040110, 0x7f040111,
            0x7f040112, 0x7f040281, 0x7f0402b7, 0x7f0403aa,
            0x7f0403ab, 0x7f0403ac
    };

    /**
     * Its first four values equal positions 1 to 4 of attrSetRho.
     */
    public static final int[] attrSetUpsilon = {
            0x010101b7, 0x010101b8, 0x010101b9, 0x010101ba,
            0x7f0401b7, 0x7f0401c0, 0x7f0401c1, 0x7f0401c8,
            0x7f0401c9, 0x7f0401cd
    };

    /**
     * attrSetPhi and attrSetChi hold the same two values but are separate objects, so
     * Arrays.equals on them is true while == is false, and a write into one leaves the other as it
     * was.
     */
    public static final int[] attrSetPhi = {
            0x7f04007b, 0x7f040393
    };

    public static final int[] attrSetChi = {
            0x7f04007b, 0x7f040393
    };

    /**
     * These two values also close attrSetZeta, attrSetEta, attrSetRho and attrSetLayout's
     * positions 53 and 54.
     */
    public static final int[] attrSetPsi = {
            0x7f0402d1, 0x7f0402d4
    };

    /**
     * Differs from attrSetRing only at position 0, so the two share their last two elements.
     */
    public static final int[] attrSetOmega = {
            0x010104b6, 0x0101057f, 0x7f040228
    };

    public static final int[] attrSetRing = {
            0x01010034, 0x0101057f, 0x7f040228
    };

    public static final int[] attrSetHue = {
            0x7f04027d
    };

    public static final int[] attrSetTint = {
            0x7f040255
    };

    public static final int[] attrSetShade = {
            0x7f040059
    };

    /**
     * Runs from 0x7f0400f2 to 0x7f0400fc without 0x7f0400f7, which sits in attrSetRho instead,
     * leaving 10 elements.
     */
    public static final int[] attrSetGlow = {
            0x7f0400f2, 0x7f0400f3, 0x7f0400f4, 0x7f0400f5,
            0x7f0400f6, 0x7f0400f8, 0x7f0400f9, 0x7f0400fa,
            0x7f0400fb, 0x7f0400fc
    };

    /**
     * Eight elements, with 0x0101011f at position 0, the same value held at position 4 of
     * attrSetEta.
     */
    public static final int[] attrSetBlur = {
            0x0101011f, 0x7f040022, 0x7f040031, 0x7f040046,
            0x7f040049, 0x7f04004a, 0x7f040138, 0x7f04025b
    };

    /**
     * Its only element is the value at position 1 of attrSetPhi and attrSetChi.
     */
    public static final int[] attrSetEdge = {
            0x7f040393
    };

    /**
     * Holds 26 elements running from 0x7f040311 with 0x7f040328 left out, so position p holds
     * 0x7f040311 + p up to p = 22 and 0x7f040312 + p after that. For example, p = 25 gives
     * 0x7f040312 + 0x19 = 0x7f04032b, the last element.
     */
    public static final int[] attrSetFrame = {
            0x7f040311, 0x7f040312, 0x7f040313, 0x7f040314,
            0x7f040315, 0x7f040316, 0x7f040317, 0x7f040318,
            0x7f040319, 0x7f04031a, 0x7f04031b, 0x7f04031c,
            0x7f04031d, 0x7f04031e, 0x7f04031f, 0x7f040320,
            0x7f040321, 0x7f040322, 0x7f040323, 0x7f040324,
            0x7f040325, 0x7f040326, 0x7f040327, 0x7f040329,
            0x7f04032a, 0x7f04032b
    };

    /**
     * Sixteen elements: the first twelve are below 0x7f000000 and the last four above it.
     */
    public static final int[] attrSetMargin = {
            0x01010095, 0x01010096, 0x01010097, 0x01010098,
            0x0101009a, 0x0101009b, 0x01010161, 0x01010162,
            0x01010163, 0x01010164, 0x010103ac, 0x01010585,
            0x7f04017b, 0x7f040184, 0x7f040330, 0x7f04034c
    };

    public static final int[] attrSetPadding = {
            0x7f04034a
    };

    /**
     * At 67 elements, positions 0 to 66, this is the longest array in the class, with the values
     * below 0x7f000000 only at positions 0 to 2.
     */
    public static final int[] attrSetLayout = {
            0x0101000e, 0x0101009a, 0x01010150, 0x7f040063,
            0x7f040064, 0x7f040065, 0x7f040066, 0x7f040067,
            0x7f040068, 0x7f040069, 0x7f04006a, 0x7f04006b,
            0x7f04006c, 0x7f04006d, 0x7f0400fd, 0x7f0400fe,
            0x7f0400ff, 0x7f040100, 0x7f040101, 0x7f040102,
            0x7f04013b, 0x7f04013c, 0x7f04013d, 0x7f04013e,
            0x7f04013f, 0x7f040140, 0x7f040144, 0x7f040145,
            0x7f040146, 0x7f040147, 0x7f040148, 0x7f040149,
            0x7f04014a, 0x7f04014d, 0x7f04018f, 0x7f040190,
            0x7f040191, 0x7f040192, 0x7f040197, 0x7f040198,
            0x7f040199, 0x7f04019a, 0x7f040297, 0x7f040298,
            0x7f040299, 0x7f04029a, 0x7f04029b, 0x7f0402a4,
            0x7f0402a5, 0x7f0402a6, 0x7f0402ac, 0x7f0402ad,
            0x7f0402ae, 0x7f0402d1, 0x7f0402d4, 0x7f0402f3,
            0x7f0402f4, 0x7f0402f5, 0x7f0402f6, 0x7f0402f7,
            0x7f040309, 0x7f04030a, 0x7f04030b
    };

    /**
     * Position 0 holds 0x01010034, which also opens attrSetEta and attrSetRing.
     */
    public static final int[] attrSetGravity = {
            0x01010034, 0x7f040141, 0x7f040142
    };

}
