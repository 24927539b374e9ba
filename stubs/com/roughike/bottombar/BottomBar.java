// Stand-in for BottomBar of roughike's BottomBar (com.roughike:bottom-bar), written for this project
// because the library is not served. A row of tabs read from the XML resource that the layout names with
// app:bb_tabXmlResource, written as
// <tabs><tab id="@+id/..." icon="@drawable/..." title="..."/>...</tabs> (attributes without a namespace;
// title is text or @string/...). The first tab starts selected; a tap selects a tab.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/** A bar of tabs along the bottom of a screen, one of them selected. */
public class BottomBar extends LinearLayout {

    private final List<BottomBarTab> tabs = new ArrayList<>();
    private int currentPosition;
    private OnTabSelectListener onTabSelectListener;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        // The attribute belongs to the app's resources, so it is looked up by name.
        int tabXmlAttr = context.getResources().getIdentifier("bb_tabXmlResource", "attr", context.getPackageName());
        if (attrs != null && tabXmlAttr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{tabXmlAttr});
            int tabXmlResource = a.getResourceId(0, 0);
            a.recycle();
            if (tabXmlResource != 0) {
                addTabsFromXml(tabXmlResource);
            }
        }
    }

    private void addTabsFromXml(int xmlResource) {
        Context context = getContext();
        Resources resources = context.getResources();
        XmlResourceParser parser = resources.getXml(xmlResource);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !"tab".equals(parser.getName())) {
                    continue;
                }
                int id = parser.getAttributeResourceValue(null, "id", View.NO_ID);
                int icon = parser.getAttributeResourceValue(null, "icon", 0);
                int titleRes = parser.getAttributeResourceValue(null, "title", 0);
                CharSequence title = titleRes != 0 ? resources.getText(titleRes) : parser.getAttributeValue(null, "title");
                addTab(new BottomBarTab(context, id, icon, title));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read the tabs of BottomBar from resource " + xmlResource, e);
        } finally {
            parser.close();
        }
        if (!tabs.isEmpty()) {
            tabs.get(currentPosition).setActive(true);
        }
    }

    private void addTab(BottomBarTab tab) {
        final int position = tabs.size();
        tabs.add(tab);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTabAtPosition(position);
            }
        });
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    /**
     * Sets the listener and, when there are tabs, tells it at once which tab is selected. It is called
     * again only when the selected tab changes.
     */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
        if (listener != null && !tabs.isEmpty()) {
            listener.onTabSelected(tabs.get(currentPosition).getId());
        }
    }

    /** Selects the tab at the position; the listener hears of it if it was not already selected. */
    public void selectTabAtPosition(int position) {
        BottomBarTab tab = tabs.get(position);
        if (position == currentPosition) {
            return;
        }
        tabs.get(currentPosition).setActive(false);
        tab.setActive(true);
        currentPosition = position;
        if (onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(tab.getId());
        }
    }

    /** The tab with that id, or null. */
    public BottomBarTab getTabWithId(int tabId) {
        for (BottomBarTab tab : tabs) {
            if (tab.getId() == tabId) {
                return tab;
            }
        }
        return null;
    }

    public BottomBarTab getTabAtPosition(int position) {
        return tabs.get(position);
    }

    public int getTabCount() {
        return tabs.size();
    }
}
