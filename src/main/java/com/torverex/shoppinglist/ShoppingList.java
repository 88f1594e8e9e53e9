/*
 * Holds one shopping list in memory: its items, display colour, date, name, funds and currency.
 * The currency symbol is derived from the ISO code and reset whenever the code is set. Items are
 * found and removed by id, new items go to the front, and getTotalCost sums each item's cost times
 * its quantity.
 */
package com.torverex.shoppinglist;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Date;
import java.util.List;

public class ShoppingList {

    /**
     * Kept by reference, so addItem and remove change the list the caller passed in.
     */
    private List<ShoppingItem> items;
    private String colour;
    private Date date;
    private String listName;
    private String currency;
    private String currencyCode;
    private BigDecimal funds;
    private Integer listId;

    public ShoppingList(Integer listId , BigDecimal funds , String colour , Date date ,  String currencyCode ,  String listName ,  List<ShoppingItem> items){
        this.listId = listId;
        this.funds = funds;
        this.items = items;
        this.colour = colour;
        this.date = date;
        this.listName = listName;
        this.currencyCode = currencyCode;
        // Currency.getInstance throws IllegalArgumentException for an unknown code, so no list is
        // built with one; the symbol it gives depends on the default locale.
        currency = Currency.getInstance(currencyCode).getSymbol();
    }

    public void setFunds(BigDecimal funds) {
        this.funds = funds;
    }
    public BigDecimal getFunds() {
        return funds;
    }

    public List<ShoppingItem> getItems(){
        return items;
    }

    public void setItems(List<ShoppingItem> items) {
        this.items = items;
    }
    public Integer getListId() {
        return listId;
    }

    public void addItem(ShoppingItem item){
        // Inserts at index 0, so the newest item comes first.
        items.add(0, item);
    }

    public void remove(long itemId){
        // Removes only the first item with that id, and an unknown id changes nothing. The break
        // ends the loop right after removing, which a for-each needs to avoid a
        // ConcurrentModificationException.
        for(ShoppingItem sI : items) {
            if (sI.getId() == itemId) {
                items.remove(sI);
                break;
            }
        }
    }

    public ShoppingItem getItem(long itemId){
        for(ShoppingItem sI : items){
            if(sI.getId() == itemId){
                return sI;
            }
        }
        // null when no item has that id.
        return null;
    }

    /**
     * Each item's cost times its quantity, summed. Items with no cost count as zero: costs
     * 1.50 x 2, null and 2.25 x 1 give 5.25.
     */
    public BigDecimal getTotalCost(){
        BigDecimal total = BigDecimal.ZERO;
        for(ShoppingItem sI : items){
            if(sI.getCost() != null){
                total = total.add(sI.getCost().multiply(new BigDecimal(sI.getQuantity())));
            }
        }
        return total;
    }

    public String getColour() {
        return colour;
    }

    public void setColour(String colour){
        this.colour = colour;
    }

    public void setDate(Date date){
        this.date = date;
    }

    public Date getDate(){
        return date;
    }

    public void setListName(String newName){
        this.listName = newName;
    }

    public String getListName(){
        return listName;
    }

    public String getCurrency(){
            return currency;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
        // Resets the symbol from the new code, so getCurrency matches getCurrencyCode.
        this.currency = Currency.getInstance(currencyCode).getSymbol();
    }
}
