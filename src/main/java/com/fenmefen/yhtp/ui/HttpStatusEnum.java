/*
 * Turns the status code strings that come back with an HTTP response into user-facing message text
 * taken from the app's string resources. Each enum constant wraps one code string, which getValue
 * exposes. getErrorStr compares a caller's key against those strings one constant at a time and
 * loads the string resource whose id has the same name as the matching constant. The enum keeps no
 * mutable state and needs no setup call before a lookup. A key that matches no checked code gives
 * back an empty string instead of failing, so callers must read "" as having no message.
 */
package com.fenmefen.yhtp.ui;

import android.content.Context;

import com.fenmefen.yhtp.R;

/**
 * Constants are declared in ascending numeric order of their code strings, from "0" up to "1400".
 * Every code string is distinct, so at most one of the checks in getErrorStr can match a given
 * key.
 */
public enum HttpStatusEnum {

	/**
	 * Codes are stored as text, not numbers, so a numeric code from a response must be turned into
	 * a string with no padding or sign before lookup. For example, 7 becomes "7", which matches
	 * HTTP_EEROR7, while "07" or " 7" matches nothing. HTTP_OK ("0") is the one constant that
	 * getErrorStr never checks, so passing "0" returns an empty string.
	 */
	HTTP_OK("0"), HTTP_EEROR1("1"), HTTP_EEROR2("2"), HTTP_EEROR3("3"), HTTP_EEROR4("4"), HTTP_EEROR5("5"), HTTP_EEROR6(
			"6"), HTTP_EEROR7("7"), HTTP_EEROR8("8"), HTTP_EEROR9("9"), HTTP_EEROR10("10"), HTTP_EEROR11(
			"11"), HTTP_EEROR12("12"), HTTP_EEROR13("13"), HTTP_EEROR14("14"), HTTP_EEROR15("15"), HTTP_EEROR16(
			"16"), HTTP_EEROR17("17"), HTTP_ERROR19("19"), HTTP_ERROR20("20"), HTTP_ERROR21("21"), HTTP_ERROR22(
			"22"), HTTP_EEROR100("100"), HTTP_EEROR101("101"), HTTP_EEROR102("102"), HTTP_EEROR103(
			"103"), HTTP_EEROR104("104"), HTTP_EEROR105("105"), HTTP_EEROR106("106"), HTTP_EEROR107("107"), HTTP_EEROR108(
			"108"), HTTP_EEROR109("109"), HTTP_EEROR200("200"), HTTP_EEROR201("201"), HTTP_EEROR202(
			"202"), HTTP_EEROR203("203"), HTTP_EEROR204("204"), HTTP_EEROR205("205"), HTTP_EEROR206("206"), HTTP_EEROR207(
			"207"), HTTP_EEROR208("208"), HTTP_EEROR209("209"), HTTP_EEROR210("210"), HTTP_EEROR211(
			"211"), HTTP_EEROR212("212"), HTTP_EEROR300("300"), HTTP_EEROR301("301"), HTTP_EEROR302(
			"302"), HTTP_EEROR303("303"), HTTP_EEROR304("304"), HTTP_EEROR305("305"), HTTP_EEROR306("306"), HTTP_EEROR307(
			"307"), HTTP_EEROR308("308"), HTTP_EEROR309("309"), HTTP_EEROR310("310"), HTTP_EEROR311(
			"311"), HTTP_EEROR312("312"), HTTP_EEROR313("313"), HTTP_EEROR314("314"), HTTP_EEROR315(
			"315"), HTTP_EEROR316("316"), HTTP_EEROR317("317"), HTTP_EEROR318("318"), HTTP_EEROR319(
			"319"), HTTP_EEROR320("320"), HTTP_EEROR321("321"), HTTP_EEROR322("322"), HTTP_EEROR400(
			"400"), HTTP_EEROR401("401"), HTTP_EEROR402("402"), HTTP_EEROR500("500"), HTTP_EEROR501(
			"501"), HTTP_EEROR502("502"), HTTP_EEROR503("503"), HTTP_EEROR504("504"), HTTP_EEROR505(
			"505"), HTTP_EEROR506("506"), HTTP_EEROR507("507"), HTTP_EEROR508("508"), HTTP_EEROR509(
			"509"), HTTP_EEROR510("510"), HTTP_EEROR511("511"), HTTP_EEROR512("512"), HTTP_EEROR513(
			"513"), HTTP_EEROR514("514"), HTTP_EEROR515("515"), HTTP_EEROR516("516"), HTTP_EEROR517(
			"517"), HTTP_EEROR518("518"), HTTP_EEROR519("519"), HTTP_EEROR520("520"), HTTP_EEROR521(
			"521"), HTTP_EEROR522("522"), HTTP_EEROR523("523"), HTTP_EEROR600("600"), HTTP_EEROR601(
			"601"), HTTP_EEROR602("602"), HTTP_EEROR603("603"), HTTP_EEROR604("604"), HTTP_EEROR605(
			"605"), HTTP_EEROR606("606"), HTTP_EEROR607("607"), HTTP_EEROR608("608"), HTTP_EEROR609(
			"609"), HTTP_EEROR610("610"), HTTP_EEROR611("611"), HTTP_EEROR612("612"), HTTP_EEROR613(
			"613"), HTTP_EEROR614("614"), HTTP_EEROR615("615"), HTTP_EEROR616("616"), HTTP_EEROR700(
			"700"), HTTP_EEROR701("701"), HTTP_EEROR702("702"), HTTP_EEROR800("800"), HTTP_EEROR801(
			"801"), HTTP_EEROR802("802"), HTTP_EEROR803("803"), HTTP_EEROR804("804"), HTTP_EEROR805(
			"805"), HTTP_EEROR900("900"), HTTP_EEROR901("901"), HTTP_EEROR902("902"), HTTP_EEROR903(
			"903"), HTTP_EEROR1000("1000"), HTTP_EEROR1100("1100"), HTTP_EEROR1101("1101"), HTTP_EEROR1102(
			"1102"), HTTP_EEROR1103("1103"), HTTP_EEROR1104("1104"), HTTP_EEROR1105("1105"), HTTP_EEROR1200(
			"1200"), HTTP_EEROR1201("1201"), HTTP_EEROR1202("1202"), HTTP_EEROR1300("1300"), HTTP_EEROR1301(
			"1301"), HTTP_EEROR1302("1302"), HTTP_EEROR1400("1400");
	/**
	 * Enum constructors are implicitly private, so the only instances are the constants above,
	 * each built once when the class initialises, with its code string stored for later
	 * comparison.
	 */
	HttpStatusEnum(String value) {
		this.value = value;
	}
	
	/**
	 * Final and assigned only in the constructor, so a constant's code cannot change once the enum
	 * is loaded, and comparisons against it give the same answer on every call.
	 */
	private final String value;
	/**
	 * Returns the raw code string. getErrorStr uses it as the comparison target for each branch,
	 * and callers can use it to compare a response code with a constant, for example
	 * HTTP_OK.getValue() to detect the "0" case before asking for a message.
	 */
	public String getValue(){
		return this.value;
	}
	
	
	
	/**
	 * 根据http response Status码获取相应的提示语
	 */
	public static String getErrorStr(Context context,String key){
		// Starts as the empty string and changes only when a branch matches. With no match it is
		// returned untouched, so a key such as "1500" makes the method return "" without ever
		// touching context or its resources.
		String result="";
		// Calls equals on key, so a null key throws NullPointerException at this very first check,
		// before any resource is read. The checks are separate if statements, not an else-if
		// chain, so every comparison still runs after a match. Because the codes are distinct,
		// only one branch can assign result; if two constants ever shared a code, the later branch
		// would overwrite the earlier one and win.
		if(key.equals(HTTP_EEROR1.getValue())){
			// The resource id carries the same name as the constant being compared, which is how
			// each code is tied to its text. The string returned follows the device's current
			// locale and configuration, so the same key can give different text on different
			// devices.
			result = context.getResources().getString(R.string.HTTP_EEROR1);
		}
		if(key.equals(HTTP_EEROR2.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR2);
		}
		if(key.equals(HTTP_EEROR3.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR3);
		}
		if(key.equals(HTTP_EEROR4.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR4);
		}
		if(key.equals(HTTP_EEROR5.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR5);
		}
		if(key.equals(HTTP_EEROR6.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR6);
		}
		if(key.equals(HTTP_EEROR7.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR7);
		}
		if(key.equals(HTTP_EEROR8.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR8);
		}
		if(key.equals(HTTP_EEROR9.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR9);
		}
		if(key.equals(HTTP_EEROR10.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR10);
		}
		if(key.equals(HTTP_EEROR11.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR11);
		}
		if(key.equals(HTTP_EEROR12.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR12);
		}
		if(key.equals(HTTP_EEROR13.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR13);
		}
		if(key.equals(HTTP_EEROR14.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR14);
		}
		if(key.equals(HTTP_EEROR15.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR15);
		}
		if(key.equals(HTTP_EEROR16.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR16);
		}
		if(key.equals(HTTP_EEROR17.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR17);
		}
		// Codes 19 to 22 use the HTTP_ERROR prefix where the others use HTTP_EEROR, and their
		// resource ids follow that same spelling. A constant's name and its R.string id must match
		// here for the branch to compile, so renaming one means renaming the other with it.
		if(key.equals(HTTP_ERROR19.getValue())){
			result = context.getResources().getString(R.string.HTTP_ERROR19);
		}
		if(key.equals(HTTP_ERROR20.getValue())){
			result = context.getResources().getString(R.string.HTTP_ERROR20);
		}
		if(key.equals(HTTP_ERROR21.getValue())){
			result = context.getResources().getString(R.string.HTTP_ERROR21);
		}
		if(key.equals(HTTP_ERROR22.getValue())){
			result = context.getResources().getString(R.string.HTTP_ERROR22);
		}
		// Codes now jump to the hundreds. Matching is on the whole text, so "100" hits only
		// HTTP_EEROR100, and "1" hits only HTTP_EEROR1 above, never as a prefix of a longer code.
		if(key.equals(HTTP_EEROR100.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR100);
		}
		if(key.equals(HTTP_EEROR101.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR101);
		}
		if(key.equals(HTTP_EEROR102.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR102);
		}
		if(key.equals(HTTP_EEROR103.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR103);
		}
		if(key.equals(HTTP_EEROR104.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR104);
		}
		if(key.equals(HTTP_EEROR105.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR105);
		}
		if(key.equals(HTTP_EEROR106.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR106);
		}
		if(key.equals(HTTP_EEROR107.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR107);
		}
		if(key.equals(HTTP_EEROR108.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR108);
		}
		if(key.equals(HTTP_EEROR109.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR109);
		}
		if(key.equals(HTTP_EEROR200.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR200);
		}
		if(key.equals(HTTP_EEROR201.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR201);
		}
		if(key.equals(HTTP_EEROR202.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR202);
		}
		if(key.equals(HTTP_EEROR203.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR203);
		}
		if(key.equals(HTTP_EEROR204.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR204);
		}
		if(key.equals(HTTP_EEROR205.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR205);
		}
		if(key.equals(HTTP_EEROR206.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR206);
		}
		if(key.equals(HTTP_EEROR207.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR207);
		}
		if(key.equals(HTTP_EEROR208.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR208);
		}
		if(key.equals(HTTP_EEROR209.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR209);
		}
		if(key.equals(HTTP_EEROR210.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR210);
		}
		if(key.equals(HTTP_EEROR211.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR211);
		}
		if(key.equals(HTTP_EEROR212.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR212);
		}
		// Worked example: for key "305", every earlier comparison is false and leaves result as
		// "". This run of checks then reaches HTTP_EEROR305 and loads R.string.HTTP_EEROR305 into
		// result. All remaining comparisons are false, so that text is what the method returns.
		if(key.equals(HTTP_EEROR300.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR300);
		}
		if(key.equals(HTTP_EEROR301.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR301);
		}
		if(key.equals(HTTP_EEROR302.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR302);
		}
		if(key.equals(HTTP_EEROR303.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR303);
		}
		if(key.equals(HTTP_EEROR304.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR304);
		}
		if(key.equals(HTTP_EEROR305.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR305);
		}
		if(key.equals(HTTP_EEROR306.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR306);
		}
		if(key.equals(HTTP_EEROR307.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR307);
		}
		if(key.equals(HTTP_EEROR308.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR308);
		}
		if(key.equals(HTTP_EEROR309.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR309);
		}
		if(key.equals(HTTP_EEROR310.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR310);
		}
		if(key.equals(HTTP_EEROR311.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR311);
		}
		if(key.equals(HTTP_EEROR312.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR312);
		}
		if(key.equals(HTTP_EEROR313.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR313);
		}
		if(key.equals(HTTP_EEROR314.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR314);
		}
		if(key.equals(HTTP_EEROR315.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR315);
		}
		if(key.equals(HTTP_EEROR316.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR316);
		}
		if(key.equals(HTTP_EEROR317.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR317);
		}
		if(key.equals(HTTP_EEROR318.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR318);
		}
		if(key.equals(HTTP_EEROR319.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR319);
		}
		if(key.equals(HTTP_EEROR320.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR320);
		}
		if(key.equals(HTTP_EEROR321.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR321);
		}
		if(key.equals(HTTP_EEROR322.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR322);
		}
		// Only three codes, 400 to 402, exist in this range, so a key such as "403" passes through
		// every branch unmatched and yields "".
		if(key.equals(HTTP_EEROR400.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR400);
		}
		if(key.equals(HTTP_EEROR401.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR401);
		}
		if(key.equals(HTTP_EEROR402.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR402);
		}
		// The 500 range is the widest block, running from "500" to "523" with no gap, and each
		// code has its own branch and its own resource id.
		if(key.equals(HTTP_EEROR500.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR500);
		}
		if(key.equals(HTTP_EEROR501.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR501);
		}
		if(key.equals(HTTP_EEROR502.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR502);
		}
		if(key.equals(HTTP_EEROR503.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR503);
		}
		if(key.equals(HTTP_EEROR504.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR504);
		}
		if(key.equals(HTTP_EEROR505.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR505);
		}
		if(key.equals(HTTP_EEROR506.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR506);
		}
		if(key.equals(HTTP_EEROR507.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR507);
		}
		if(key.equals(HTTP_EEROR508.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR508);
		}
		if(key.equals(HTTP_EEROR509.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR509);
		}
		if(key.equals(HTTP_EEROR510.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR510);
		}
		if(key.equals(HTTP_EEROR511.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR511);
		}
		if(key.equals(HTTP_EEROR512.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR512);
		}
		if(key.equals(HTTP_EEROR513.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR513);
		}
		if(key.equals(HTTP_EEROR514.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR514);
		}
		if(key.equals(HTTP_EEROR515.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR515);
		}
		if(key.equals(HTTP_EEROR516.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR516);
		}
		if(key.equals(HTTP_EEROR517.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR517);
		}
		if(key.equals(HTTP_EEROR518.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR518);
		}
		if(key.equals(HTTP_EEROR519.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR519);
		}
		if(key.equals(HTTP_EEROR520.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR520);
		}
		if(key.equals(HTTP_EEROR521.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR521);
		}
		if(key.equals(HTTP_EEROR522.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR522);
		}
		if(key.equals(HTTP_EEROR523.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR523);
		}
		// Each branch asks context for its Resources afresh, and context is only dereferenced
		// inside a matching branch. So a null context with an unmatched key still returns "",
		// while a matched key with a null context throws NullPointerException here or in any other
		// matching branch.
		if(key.equals(HTTP_EEROR600.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR600);
		}
		if(key.equals(HTTP_EEROR601.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR601);
		}
		if(key.equals(HTTP_EEROR602.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR602);
		}
		if(key.equals(HTTP_EEROR603.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR603);
		}
		if(key.equals(HTTP_EEROR604.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR604);
		}
		if(key.equals(HTTP_EEROR605.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR605);
		}
		if(key.equals(HTTP_EEROR606.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR606);
		}
		if(key.equals(HTTP_EEROR607.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR607);
		}
		if(key.equals(HTTP_EEROR608.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR608);
		}
		if(key.equals(HTTP_EEROR609.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR609);
		}
		if(key.equals(HTTP_EEROR610.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR610);
		}
		if(key.equals(HTTP_EEROR611.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR611);
		}
		if(key.equals(HTTP_EEROR612.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR612);
		}
		if(key.equals(HTTP_EEROR613.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR613);
		}
		if(key.equals(HTTP_EEROR614.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR614);
		}
		if(key.equals(HTTP_EEROR615.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR615);
		}
		if(key.equals(HTTP_EEROR616.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR616);
		}
		// Codes 700 to 702 form a short block, and the same exact-text rule applies: "700"
		// matches, but "700.0" or "7e2" does not.
		if(key.equals(HTTP_EEROR700.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR700);
		}
		if(key.equals(HTTP_EEROR701.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR701);
		}
		if(key.equals(HTTP_EEROR702.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR702);
		}
		// Codes 800 to 805 follow the same pattern, one comparison and one resource id per code,
		// so adding a code here needs a new constant, a new string resource and a new branch.
		if(key.equals(HTTP_EEROR800.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR800);
		}
		if(key.equals(HTTP_EEROR801.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR801);
		}
		if(key.equals(HTTP_EEROR802.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR802);
		}
		if(key.equals(HTTP_EEROR803.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR803);
		}
		if(key.equals(HTTP_EEROR804.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR804);
		}
		if(key.equals(HTTP_EEROR805.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR805);
		}
		// Codes 900 to 903 close the three-digit range. Keys longer than three digits are handled
		// only by the four-digit checks that follow.
		if(key.equals(HTTP_EEROR900.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR900);
		}
		if(key.equals(HTTP_EEROR901.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR901);
		}
		if(key.equals(HTTP_EEROR902.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR902);
		}
		if(key.equals(HTTP_EEROR903.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR903);
		}
		// "1000" is the only code in its thousand, so keys from "1001" to "1099" match nothing and
		// return "".
		if(key.equals(HTTP_EEROR1000.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR1000);
		}
		if(key.equals(HTTP_EEROR1100.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR1100);
		}
		if(key.equals(HTTP_EEROR1101.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR1101);
		}
		if(key.equals(HTTP_EEROR1102.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR1102);
		}
		if(key.equals(HTTP_EEROR1103.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR1103);
		}
		if(key.equals(HTTP_EEROR1104.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR1104);
		}
		if(key.equals(HTTP_EEROR1105.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR1105);
		}
		// Codes 1200 to 1202 are checked the same way. The comparison is case-sensitive, but since
		// all codes are digits only, case never affects a match.
		if(key.equals(HTTP_EEROR1200.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR1200);
		}
		if(key.equals(HTTP_EEROR1201.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR1201);
		}
		if(key.equals(HTTP_EEROR1202.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR1202);
		}
		if(key.equals(HTTP_EEROR1300.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR1300);
		}
		if(key.equals(HTTP_EEROR1301.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR1301);
		}
		if(key.equals(HTTP_EEROR1302.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR1302);
		}
		// Last and highest check. Any key above "1400", or one that falls in a gap between blocks,
		// leaves result as the empty string set at the start.
		if(key.equals(HTTP_EEROR1400.getValue())){
			result = context.getResources().getString(R.string.HTTP_EEROR1400);
		}
		// The result is either the loaded resource text or "". Callers that show it to the user
		// can test isEmpty() to tell an unmatched code from a real message.
		return result;
	}
}
