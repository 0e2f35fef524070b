/*
 * Orders scenarios by ha_name with case-sensitive String.compareTo, so upper case sorts before
 * lower case.
 */
package com.dalbeno.smarthome.data;

import java.util.Comparator;

public class ComparatorSce implements Comparator<HoneyScenaio> {

	@Override
	public int compare(HoneyScenaio lhs, HoneyScenaio rhs) {
		return lhs.ha_name.compareTo(rhs.ha_name);
	}


}
