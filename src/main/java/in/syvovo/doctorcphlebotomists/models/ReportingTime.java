/*
 * Wraps either a Patient or an OrderItem, chosen by which constructor is used; the other field
 * stays null, and its getter returns null.
 */
package in.syvovo.doctorcphlebotomists.models;

public class ReportingTime {
    Patient patient;
    OrderItem orderItem;

    public ReportingTime(Patient patient){
        this.patient = patient;
    }
    public ReportingTime(OrderItem orderItem){
        this.orderItem = orderItem;
    }

    public Patient getPatient() {
        return patient;
    }

    public OrderItem getOrderItem() {
        return orderItem;
    }
}
