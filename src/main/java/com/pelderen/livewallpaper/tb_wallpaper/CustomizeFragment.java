package com.pelderen.livewallpaper.tb_wallpaper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the customize pages: a row of cards, followed by the "more" card (card_view4).
 * mElements holds the cards in row order; it is null until the view is made.
 */
public abstract class CustomizeFragment extends Fragment {

    protected List<View> mElements;
    protected ViewGroup mRow;

    protected int getElementCount() {
        // Subclasses override this; the default 0 builds a row with no cards.
        return 0;
    }

    /**
     * Sets up the card at index, which is already in mElements and in the row.
     */
    protected abstract void customizeElement(int index);

    protected View createElement(LayoutInflater inflater, ViewGroup parent, int index) {
        return createElement(inflater, parent, index, R.layout.card_default);
    }

    protected View createElement(LayoutInflater inflater, ViewGroup parent, int index, int layoutId) {
        // Not attached here; addElement inserts the view at its index.
        return inflater.inflate(layoutId, parent, false);
    }

    protected void onClickMore(View view) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_customize_strip, container, false);
        mRow = (ViewGroup) root.findViewById(R.id.card_row);
        root.findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickMore(view);
            }
        });

        // the count is asked for before mElements exists
        int count = getElementCount();
        mElements = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            addElement(i);
        }
        return root;
    }

    /**
     * Makes a card at index, in the row and in mElements, and customizes it.
     */
    protected void addElement(int index) {
        // mRow exists only after onCreateView, so cards can be added only from then on.
        View element = createElement(LayoutInflater.from(mRow.getContext()), mRow, index);
        // The row and mElements share indices. This holds only while every row child before index
        // is a card.
        mRow.addView(element, index);
        mElements.add(index, element);
        customizeElement(index);
    }

    /**
     * Moves the card at from to the position to, counted before the move: to equal to the card
     * count puts it last.
     */
    protected void moveElement(int from, int to) {
        // For example, with 5 cards, moveElement(1, 3) removes card 1 and inserts it at 2, just
        // before the old card 3. moveElement(0, 5) puts card 0 last, at index 4.
        View element = mElements.remove(from);
        int index = to > from ? to - 1 : to;
        mElements.add(index, element);
        // The view is detached before it is re-added, because a view with a parent cannot be added
        // again.
        mRow.removeView(element);
        mRow.addView(element, index);
    }
}
