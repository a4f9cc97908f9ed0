/*
 * Holds one gift card row as immutable values exposed through getters, with the card's type
 * deciding which of item, command or permission is meaningful.
 */
package net.tormemex.giftcard.commands;

public class cardData {
	private int id;
	private String type;
	private String item,command,permission;
	private String expired,password,serial,owner;
	/**
	 * Kept as Integer so that null can mean the card is not multi-use, a case that admin info
	 * shows as "0 time".
	 */
	private Integer multiple;
	private int amount;

	/**
	 * The parameter order (amount third, and expired before password, owner and serial) differs
	 * from the field order, so callers must follow this signature.
	 */
	public cardData(int id,String type,int amount,String item,String command,String permission,Integer multiple,String expired,String password,String owner,String serial){
		this.id=id;this.type=type;this.amount=amount;this.item=item;this.command=command;this.permission=permission;this.multiple=multiple;this.owner=owner;this.expired=expired;
		this.password=password;this.serial=serial;
	}
	public int getId(){return id;}
	public String getType(){return type;}
	public int getAmount(){return amount;}
	public String getItem(){return item;}
	public String getCommand(){return command;}
	public String getPermission(){return permission;}
	public Integer getMultiple(){return multiple;}
	public String getOwner(){return owner;}
	public String getExpired(){return expired;}
	public String getPassword(){return password;}
	public String getSerial(){return serial;}
}
