/*
 * Equality check where null on either side, even both, gives false.
 */
package jp.co.bratetor.location.utility;

public class StringUtility {

	public static boolean isEqualToString(String src, String target){

		if(src == null || target == null){
			return false;
		}
		return src.equals(target);
	}
}
