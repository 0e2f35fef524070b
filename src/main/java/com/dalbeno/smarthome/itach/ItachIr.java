/*
 * Parses a comma-separated IR string and rebuilds it with a chosen connector and repeat count. For
 * "a,b,5,40,1,1,10,20", Id is 5 and burstPair is ",10,20", and ir2Command(2,3) gives
 * "sendir,1:2,5,40,3,1,10,20".
 */
package com.dalbeno.smarthome.itach;

public class ItachIr {
	private String[] parts;
	public String gcir;
	public String burstPair;
	public int Id;
	public ItachIr(String gc_ir)
	{
		this.gcir = gc_ir;
		// The string needs at least three fields with a numeric third field, or the constructor
		// throws.
		String[] parts = gc_ir.split(",");
		Id = Integer.parseInt(parts[2]);
		this.parts = parts;
		StringBuffer str=new StringBuffer();
		for(int i=6;i<this.parts.length;i++){
			str.append(",");
			str.append(this.parts[i]);
		}
		burstPair=str.toString();
	}
	public static ItachIr creatItachIr(String gc_ir){
		return new ItachIr(gc_ir);
	}
	public int frequency(){
		return Integer.parseInt(this.parts[3]);
	}
	public int repeat(){
		return Integer.parseInt(this.parts[4]);
	}
	public int offset(){
		return Integer.parseInt(this.parts[5]);
	}
	public String ir2Command(int connector,int repeat){
		StringBuffer str=new StringBuffer();
		str.append("sendir,1:");
		str.append(connector);
		str.append(",");
		str.append(Id);
		str.append(",");
		str.append(this.parts[3]);
		str.append(",");
		str.append(repeat);
		str.append(",");
		str.append(this.parts[5]);
		str.append(burstPair);
		return str.toString();
	}
}
