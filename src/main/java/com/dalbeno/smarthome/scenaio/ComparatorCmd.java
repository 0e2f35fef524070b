/*
 * Orders Scecmd items by their scene's ha_cmdid in ascending order, then by ha_cmdtext;
 * HaScenaio.execute uses this order before queueing.
 */
package com.dalbeno.smarthome.scenaio;

import java.util.Comparator;

public class ComparatorCmd implements Comparator<Scecmd>{

	@Override
    public int compare(Scecmd lhs, Scecmd rhs) {
		//按id升序，id相同时按命令文本排序
	    int flag=lhs.sce.ha_cmdid-rhs.sce.ha_cmdid;
		if(flag==0){
			return lhs.sce.ha_cmdtext.compareTo(rhs.sce.ha_cmdtext);
		}else{
		return flag;
		}
    }
    
}
