/*
 * Creates a card from a template and later refreshes it for a list position.
 */
package app.cell.helper;

import android.view.ViewGroup;

import app.model.template.ViewItem;

public interface CardFactory {

    CardItem createCard(ViewGroup parent, ViewItem view);

    void updateCard(CardItem cell, int position);
}
