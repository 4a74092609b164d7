package com.ralvero.galaxyagro.greendaodb;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A product line of the order cart, keyed by the product's details id. Written by hand in the
 * form greenDAO's generator gives. The whole row is sent with the order (Gson), so the field
 * names are the JSON keys.
 */
@Entity
public class TblCartProducts {

    @Id
    private Long productDetailsId;
    private String productName;
    private String packingSize;
    // price of one unit
    private float mrp;
    private int unitsPerCase;
    // cases ordered
    private int caseQuantity;
    // units ordered = caseQuantity * unitsPerCase
    private int quantity;
    // mrp * quantity
    private float totalAmount;

    public TblCartProducts(Long productDetailsId, String productName, String packingSize, float mrp,
                           int unitsPerCase, int caseQuantity, int quantity, float totalAmount) {
        this.productDetailsId = productDetailsId;
        this.productName = productName;
        this.packingSize = packingSize;
        this.mrp = mrp;
        this.unitsPerCase = unitsPerCase;
        this.caseQuantity = caseQuantity;
        this.quantity = quantity;
        this.totalAmount = totalAmount;
    }

    public TblCartProducts() {
    }

    public Long getProductDetailsId() {
        return this.productDetailsId;
    }

    public void setProductDetailsId(Long productDetailsId) {
        this.productDetailsId = productDetailsId;
    }

    public String getProductName() {
        return this.productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPackingSize() {
        return this.packingSize;
    }

    public void setPackingSize(String packingSize) {
        this.packingSize = packingSize;
    }

    public float getMrp() {
        return this.mrp;
    }

    public void setMrp(float mrp) {
        this.mrp = mrp;
    }

    public int getUnitsPerCase() {
        return this.unitsPerCase;
    }

    public void setUnitsPerCase(int unitsPerCase) {
        this.unitsPerCase = unitsPerCase;
    }

    public int getCaseQuantity() {
        return this.caseQuantity;
    }

    public void setCaseQuantity(int caseQuantity) {
        this.caseQuantity = caseQuantity;
    }

    public int getQuantity() {
        return this.quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public float getTotalAmount() {
        return this.totalAmount;
    }

    public void setTotalAmount(float totalAmount) {
        this.totalAmount = totalAmount;
    }
}
