/*
 * Tests ScanBarcodeActivity on both of its routes: changing an order's tube barcodes from the
 * action sheet (request code 107), and the scan step of DoubleConfirmationActivity (request codes
 * 105, then 116). type() fills a row's barcode and confirmation fields. refusal() taps the confirm
 * button and returns the alert text after calling confirm(). The tests check vac_barcode_mapping
 * sent to /update-order/, which is each tube's colour and barcode joined by "-", with pairs joined
 * by ";". They also check the barcodes the server stores and the refusals that keep anything from
 * being sent.
 */
package in.syvovo.doctorcphlebotomists.activities;

import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.confirm;
import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.deliver;
import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.follow;
import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.item;
import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.openSlot;
import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.row;
import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.sheetAction;
import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import in.syvovo.doctorcphlebotomists.AppTestBase;
import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.models.Order;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/** Tube barcodes, alone and as the scan step of the double confirmation: a barcode and its confirmation for each tube, mapped to the tube's colour. */
@Config(qualifiers = "w400dp-h2400dp")
public class ScanBarcodeActivityTest extends AppTestBase {

    static void type(ScanBarcodeActivity screen, int row, String barcode, String confirmation) {
        ListView rows = screen.findViewById(R.id.lvScanBarcode);
        ((EditText) rows.getChildAt(row).findViewById(R.id.etDoubleScanBarcode)).setText(barcode);
        ((EditText) rows.getChildAt(row).findViewById(R.id.etConfirmDoubleScanBarcode)).setText(confirmation);
    }

    /**
     * Reads the alert text before confirm() acts on the dialog, and returns it so that one test
     * can check several refusals in a row.
     */
    static String refusal(ScanBarcodeActivity screen) {
        screen.findViewById(R.id.btnScanBarcodeConfirmation).performClick();
        String message = alertMessage();
        confirm();
        return message;
    }

    @Test
    public void changesAThyrocareOrdersTubeBarcodes() {
        OrderDetailsActivity slot = openSlot(lab, 102);
        sheetAction(slot, "SV-1003", R.id.btnChangeRoNumber);
        ScanBarcodeActivity scan = follow(slot, ScanBarcodeActivity.class, 107);
        ListView rows = scan.findViewById(R.id.lvScanBarcode);
        // Row 1 starts with the order's current barcode. The new barcode is typed in lower case
        // and its confirmation in upper case; the pair is accepted and sent in upper case.
        assertEquals("TC100235", ((EditText) rows.getChildAt(1).findViewById(R.id.etDoubleScanBarcode)).getText().toString());
        type(scan, 1, "tc100299", "TC100299");
        scan.findViewById(R.id.btnScanBarcodeConfirmation).performClick();
        assertEquals("Are you sure you want to mark the order for Vikram Rao as sample collected?", alertMessage());
        confirm();
        idleUntil(scan::isFinishing);
        deliver(slot, scan);
        assertEquals("Barcodes updated", alertMessage());
        // Row 0 keeps its existing TC100234; each barcode is sent after its tube's colour, in row
        // order.
        assertEquals("B57EDC-TC100234;FFD700-TC100299", lab.lastRequest("/update-order/").field("vac_barcode_mapping"));
        assertEquals(JsonParser.parseString("[{\"barcode\":\"TC100234\",\"hex_colour\":\"B57EDC\",\"ro_number\":\"RO-5521\"},"
                + "{\"barcode\":\"TC100299\",\"hex_colour\":\"FFD700\",\"ro_number\":\"RO-5521\"}]"), lab.order("SV-1003").get("barcodes"));
        assertEquals("Sample Collected", status(row(slot, "SV-1003")));
    }

    @Test
    public void rowsFilledInAnyOrderMapToTheirTubes() throws Exception {
        // A confirmation_type of ["scan"] sends the double confirmation to the scan step.
        JsonArray scanType = new JsonArray();
        scanType.add("scan");
        lab.order("SV-1011").add("confirmation_type", scanType);
        // a third tube: the blood count's EDTA
        lab.order("SV-1011").getAsJsonArray("order_items").add(lab.order("SV-1001").getAsJsonArray("order_items").get(0).deepCopy());
        OrderDetailsActivity slot = openSlot(lab, 102);
        row(slot, "SV-1011").findViewById(R.id.btnCompleteOrder).performClick();
        DoubleConfirmationActivity confirmation = follow(slot, DoubleConfirmationActivity.class, 105);
        ScanBarcodeActivity scan = follow(confirmation, ScanBarcodeActivity.class, 116);
        ListView rows = scan.findViewById(R.id.lvScanBarcode);
        assertEquals(3, rows.getChildCount());
        // the last tube first, its barcode read by the scanner
        rows.getChildAt(2).findViewById(R.id.imgDoubleScanBarcode).performClick();
        deliver(scan, DoubleConfirmationActivityTest.scan(scan, 111, "ED-3003"));
        assertEquals("ED-3003", ((EditText) rows.getChildAt(2).findViewById(R.id.etDoubleScanBarcode)).getText().toString());
        ((EditText) rows.getChildAt(2).findViewById(R.id.etConfirmDoubleScanBarcode)).setText("ED-3003");
        type(scan, 1, "SR-2002", "SR-2002");
        type(scan, 0, "FL-1001", "FL-1001");
        scan.findViewById(R.id.btnScanBarcodeConfirmation).performClick();
        confirm();
        idleUntil(scan::isFinishing);
        // The rows were filled last to first, but the mapping is still in row order, each barcode
        // after its tube's colour.
        assertEquals("A9A9A9-FL-1001;FFD700-SR-2002;B57EDC-ED-3003", lab.lastRequest("/update-order/").field("vac_barcode_mapping"));
        deliver(confirmation, scan);
        deliver(slot, confirmation);
        assertEquals("Sample collected for order SV-1011", alertMessage());
        // After the results pass back through both screens, the server order has status id 35, and
        // its third stored barcode is the scanned one.
        assertEquals(35, lab.order("SV-1011").get("status_id").getAsInt());
        assertEquals("ED-3003", lab.order("SV-1011").getAsJsonArray("barcodes").get(2).getAsJsonObject().get("barcode").getAsString());
    }

    @Test
    public void refusesMissingDuplicateAndMismatchedBarcodes() {
        // The intent is built by hand with the first tube of each of SV-1011's first two items and
        // an empty barcodes list, so both rows start blank.
        Order order = item(lab, 102).getOrders().get(3);
        assertEquals("SV-1011", order.getOrderId());
        Intent intent = new Intent(app, ScanBarcodeActivity.class).putExtra("order", order)
                .putParcelableArrayListExtra("vacutainers", new ArrayList<>(Arrays.asList(
                        order.getOrderItems().get(0).getVacutainers().get(0), order.getOrderItems().get(1).getVacutainers().get(0))))
                .putParcelableArrayListExtra("barcodes", new ArrayList<>());
        ScanBarcodeActivity scan = Robolectric.buildActivity(ScanBarcodeActivity.class, intent).setup().get();
        String reasons = "The barcodes can't be updated because of the following reasons: \n\n";
        // Each refusal starts with the same heading. With both rows blank, the message is general;
        // once one row is filled, the message names the blank row's tube.
        assertEquals(reasons + "Please enter or scan all the barcodes to continue.\n\n", refusal(scan));
        type(scan, 1, "SR-2002", "SR-2002");
        assertEquals(reasons + "Fluoride : Please enter or scan barcode and confirmation barcode both to continue.\n\n", refusal(scan));
        type(scan, 0, "SR-2002", "SR-2002");
        // The same barcode in both rows is refused as a duplicate, and the message begins with the
        // Serum tube.
        assertTrue(refusal(scan).startsWith(reasons + "Serum : There is an issue with the barcodes. One or more entries are duplicate."));
        type(scan, 0, "FL-1001", "FL-1007");
        // A barcode that differs from its confirmation is refused, and the Fluoride row is named.
        assertEquals(reasons + "Fluoride : The Entered Barcode and Confirmation barcodes do not match. Please re-enter or re-scan correct barcodes. \n\n",
                refusal(scan));
        // None of the four refusals sent an update.
        assertNull(lab.lastRequest("/update-order/"));
    }
}
