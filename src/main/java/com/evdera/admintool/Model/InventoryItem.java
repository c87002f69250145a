/*
 * Mutable item record holding a SKU, barcode, short name and image URL; toString joins the SKU and
 * barcode, for example "A1 - 123", which is the text a ComboBox or ListView shows when no cell
 * factory or converter is set.
 */
package com.evdera.admintool.Model;

public class InventoryItem {
    private String sku;
    private String barcode;
    private String shortName;
    private String imageUrl;

    /**
     * The name parameter is stored in shortName, which getName and setName read and write.
     */
    public InventoryItem(String sku, String barcode, String name, String imageUrl) {
        this.sku = sku;
        this.barcode = barcode;
        this.shortName = name;
        this.imageUrl = imageUrl;
    }

    public String getSku() {
        return sku;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getName() {
        return shortName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setName(String name) {
        this.shortName = name;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String toString() {
        return sku + " - " + barcode;
    }
}
