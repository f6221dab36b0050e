package com.gardenor.core.iab.validation;

import com.gardenor.core.iab.models.ReceiptContainer;

import java.util.List;

/**
 * Body of the request that validates several in-app purchases at once, one receipt each.
 */
public class InAppValidateBody {

    final List<ReceiptContainer> receipts;

    public InAppValidateBody(List<ReceiptContainer> receipts) {
        this.receipts = receipts;
    }
}
