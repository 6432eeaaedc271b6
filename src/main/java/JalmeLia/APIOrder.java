/*
 * Plain holder for one order handed in by the host: an int type, an int time in force, a signed
 * quantity whose sign APIBroker reads as the side, an expiration time and limit and stop prices.
 */
package JalmeLia;

public class APIOrder {
	
	/**
	 * Order types read by APIBroker; a new APIOrder has type 0, which is STOP.
	 */
	public static final int STOP =0;
	public static final int LIMIT =1;
	public static final int STOPLIMIT =2;
	
	/**
	 * Time-in-force codes; the default 0 is GTD. DATE takes expirationDate, and 0 there means GTC.
	 */
	public static final int GTD =0;
	public static final int GTC =1;
	public static final int DATE =2;
		
	private int type;
	private double quantity;
	private int timeInForce;
	private long expirationDate;
	private double limitPrice;
	private double stopPrice;
	
	public void setType(int type){
		this.type=type;
	}
	public int getType(){
		return type;
	}
	public void setQuantity(double qty){
		this.quantity=qty;
	}
	public double getQuantity(){
		return quantity;
	}
	public void setTimeInForce(int tif){
		this.timeInForce=tif;
	}
	public int getTimeInForce(){
		return timeInForce;
	}
	public void setExpirationDate(long date){
		this.expirationDate = date;
	}
	public long getExpirationDate(){
		return expirationDate;
	}
	public void setLimitPrice(double price){
		this.limitPrice=price;
	}
	public double getLimitPrice(){
		return limitPrice;
	}
	public void setStopPrice(double price){
		this.stopPrice=price;
	}
	public double getStopPrice(){
		return stopPrice;
	}

}
