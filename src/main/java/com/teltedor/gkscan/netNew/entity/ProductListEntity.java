/*
 * Holds the product list reply. It carries state and message next to the products, each parsed
 * into a ProductEntity.
 */
package com.teltedor.gkscan.netNew.entity;

import com.teltedor.gkscan.netNew.entity.base.NetBaseEntity;
import java.util.List;

/**
 * VIP product list reply.
 */
public class ProductListEntity extends NetBaseEntity {

    private int state;
    private String message;
    /**
     * Null when the key is absent. The list keeps the server's order, so code shows the products
     * as listed.
     */
    private List<ProductEntity> data;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<ProductEntity> getData() {
        return data;
    }

    public void setData(List<ProductEntity> data) {
        this.data = data;
    }
}
