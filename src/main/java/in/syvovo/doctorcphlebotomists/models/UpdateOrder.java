/*
 * Gson turns the two set fields into order_id and order_items; there are no getters, so instances
 * are only built and serialized.
 */
package in.syvovo.doctorcphlebotomists.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * JSON body that replaces an order's items.
 */
public class UpdateOrder {

    @SerializedName("order_id")
    @Expose
    private String orderId;
    @SerializedName("order_items")
    @Expose
    private List<OrderItem> orderItems;

    public UpdateOrder() {
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * The list is stored as given and not copied.
     */
    public void setOrderItems(List<OrderItem> orderItems) {
        this.orderItems = orderItems;
    }
}
