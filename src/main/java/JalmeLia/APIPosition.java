/*
 * Price and quantity that sendOrdersForInstrument copies onto the account position; passing null
 * there sets both to 0.
 */
package JalmeLia;

public class APIPosition{

	private double quantity;
	private double price;
	
	public void setQuantity(double quantity){
		this.quantity = quantity;
	}
	public double getQuantity(){
		return quantity;
	}
	public void setPrice(double price){
		this.price = price;
	}
	public double getPrice(){
		return price;
	}

}
