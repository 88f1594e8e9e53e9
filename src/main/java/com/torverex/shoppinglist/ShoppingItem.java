package com.torverex.shoppinglist;

import java.math.BigDecimal;

/**
 * One item of a shopping list. A new item has quantity 1 and a cost of zero, because the item
 * buttons, the drawer's cards and the save all read a non-null cost.
 */
public class ShoppingItem {

    private String name;
    private BigDecimal cost;
    private String url;
    private int quantity;
    private long id;

    public ShoppingItem(String name, BigDecimal cost, String url, int quantity, long id) {
        this.name = name;
        this.cost = cost;
        this.url = url;
        this.quantity = quantity;
        this.id = id;
    }

    public ShoppingItem(String name, long id) {
        this(name, BigDecimal.ZERO, null, 1, id);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getCost() {
        return cost;
    }

    public void setCost(BigDecimal cost) {
        this.cost = cost;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
