package com.melvivio.nfilter.util;

/**
 * 설 명 : 한 자리 수이면 앞에 0을 붙여 두 글자로 만든다.
 */

public class StringFormat{

	public String formatter(int value) {
		
		StringBuilder formatterString = null;
		
		// 7 gives "07" and 12 gives "12". Every value below 10, negatives included, gets the
		// leading zero.
		if (value < 10 ) {
			formatterString = new StringBuilder("0");
			formatterString.append(value);
		} else {
			formatterString = new StringBuilder();
			formatterString.append(value);
		}
		
		return formatterString.toString(); 
	}

}
