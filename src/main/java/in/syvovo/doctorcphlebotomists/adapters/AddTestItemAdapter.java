/*
 * Shows a mixed list of headers, deals and products that can be added as tests. getView picks a
 * layout from each item's exact runtime class: products and deals get their own rows, and anything
 * else is drawn as a header. addDeals and addProducts append to the same list that was handed to
 * ArrayAdapter, then tell the list view to redraw. Every row is inflated fresh, so convertView is
 * never reused.
 */
package in.syvovo.doctorcphlebotomists.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.models.AddTestHeader;
import in.syvovo.doctorcphlebotomists.models.AddableDeal;
import in.syvovo.doctorcphlebotomists.models.AddableProduct;
import in.syvovo.doctorcphlebotomists.models.ContentItem;
import in.syvovo.doctorcphlebotomists.models.DealItem;

import java.util.List;

public class AddTestItemAdapter extends ArrayAdapter<ContentItem> {
    private Context CONTEXT;
    /**
     * The same List object passed to the superclass, so appending here changes what the adapter
     * shows. It must therefore be mutable.
     */
    private List<ContentItem> items;
    private final String TAG = AddTestItemAdapter.class.getName();

    public AddTestItemAdapter(Context context, int resource, List<ContentItem> items) {
        super(context,resource,items);
        this.items = items;
        this.CONTEXT = context;
    }

    /**
     * Items are appended after the existing entries in input order, and one notifyDataSetChanged
     * covers the whole batch.
     */
    public void addDeals(List<AddableDeal> aDeals){
        for (AddableDeal addableDeal : aDeals){
            items.add(addableDeal);
        }
        this.notifyDataSetChanged();
    }

    public void addProducts(List<AddableProduct> aProducts){
        for (AddableProduct addableProduct : aProducts){
            items.add(addableProduct);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getClass() equality matches exact classes only, so a subclass of AddableProduct or
        // AddableDeal falls through to the header branch.
        if(getItem(position).getClass() == AddableProduct.class){
            return getProductView(position);
        }else if(getItem(position).getClass() == AddableDeal.class){
            return getDealView(position);
        }else{
            // Any item that is neither type must be an AddTestHeader, or the cast in getTitleView
            // throws ClassCastException.
            return getTitleView(position);
        }
    }

    private View getTitleView(int position) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View convertView = inflater.inflate(R.layout.addable_test_header, null);
        AddTestHeader addTestHeader = (AddTestHeader) getItem(position);

        TextView addTestHeaderTitle = (TextView)convertView.findViewById(R.id.addTestHeaderTitle);
        addTestHeaderTitle.setText(addTestHeader.getTitle());

        return convertView;
    }

    private View getDealView(int position) {
        LayoutInflater dealInflater = LayoutInflater.from(getContext());
        View dealInflaterConvertView = dealInflater.inflate(R.layout.addable_deal_item, null);
        AddableDeal addableDeal = (AddableDeal) getItem(position);

        TextView addableDealName = (TextView)dealInflaterConvertView.findViewById(R.id.addableDealName);
        TextView addableDealPrice = (TextView)dealInflaterConvertView.findViewById(R.id.addableDealPrice);
        TextView addableDealPageTitle = (TextView)dealInflaterConvertView.findViewById(R.id.addableDealPageTitle);
        TextView addableDealUrlSlug = (TextView)dealInflaterConvertView.findViewById(R.id.addableDealUrlSlug);

        addableDealName.setText(addableDeal.getPageTitle());

        // Joins the deal item names with ", " and then cuts the last two characters. Items A and B
        // build "A, B, ", which becomes "A, B". With no items the string stays empty and the
        // length check skips the cut.
        String dealName = "";
        for(DealItem dealItem : addableDeal.getDealItems()){
            dealName += dealItem.getName() + ", ";
        }
        // drop the trailing ", "
        if (dealName.length() >= 2) {
            dealName = dealName.substring(0, dealName.length() - 2);
        }
        TextView addableDealItemName = (TextView)dealInflaterConvertView.findViewById(R.id.addableDealItemName);
        addableDealItemName.setText(dealName);

        // getTotalPrice must not be null, since toString is called on it directly.
        addableDealPrice.setText(addableDeal.getTotalPrice().toString());
        addableDealPageTitle.setText(addableDeal.getPageTitle());
        addableDealUrlSlug.setText(addableDeal.getUrlSlug());

        return dealInflaterConvertView;
    }

    private View getProductView(int position) {
        LayoutInflater productInflater = LayoutInflater.from(getContext());
        View productInflaterConvertView = productInflater.inflate(R.layout.addable_product_item, null);
        AddableProduct addableProduct = (AddableProduct) getItem(position);

        TextView addableProductName = (TextView)productInflaterConvertView.findViewById(R.id.addableProductName);
        TextView addableProductPrice = (TextView)productInflaterConvertView.findViewById(R.id.addableProductPrice);
        TextView addableProductRandomId = (TextView)productInflaterConvertView.findViewById(R.id.addableProductRandomId);
        TextView addableProductListPrice = (TextView)productInflaterConvertView.findViewById(R.id.addableProductListPrice);
        TextView addableProductDiscount = (TextView)productInflaterConvertView.findViewById(R.id.addableProductDiscount);

        addableProductName.setText(addableProduct.getName());
        // The rupee sign is put before the whole-rupee value. intValue truncates, so a price of
        // 499.9 shows as the rupee sign and 499. A missing price shows "NA".
        if(addableProduct.getPrice() != null){
            addableProductPrice.setText("\u20B9 " + Integer.toString(addableProduct.getPrice().intValue()));
        }else {
            addableProductPrice.setText("NA");
        }

        // The random id and the discount are dereferenced without a null check, so both must be
        // set on every product.
        addableProductRandomId.setText(addableProduct.getRandomId().toString());

        if(addableProduct.getListPrice() != null){
            addableProductListPrice.setText("\u20B9 " + Integer.toString(addableProduct.getListPrice().intValue()));
        }else {
            addableProductListPrice.setText("NA");
        }

        addableProductDiscount.setText(String.valueOf(addableProduct.getDiscount().toString() + " %"));
        // OR-ing in the strike-through flag keeps the TextView's existing paint flags, so the list
        // price is drawn crossed out next to the selling price.
        addableProductListPrice.setPaintFlags(addableProductListPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        return productInflaterConvertView;
    }
}
