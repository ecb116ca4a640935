/*
 * Maps status strings to NOrderStatus values by exact, case-sensitive comparison against each
 * constant's toString() text.
 */
package com.dradato.utils;

import com.dradato.constants.NOrderStatus;

import java.util.ArrayList;
import java.util.List;

public class StateConverterUtils {

    /**
     * Recognises six statuses and silently drops any other string, so the result can be shorter
     * than the input. Duplicates are kept and input order is preserved. A null list or a null
     * element throws NullPointerException.
     */
    public static List<NOrderStatus> convertStateToNOrderStateList(List<String> stateList) {
        List<NOrderStatus> statusList = new ArrayList<>();
        for (String state : stateList) {
            if (state.equals(NOrderStatus.ORDERED.toString())) {
                statusList.add(NOrderStatus.ORDERED);
            } else if (state.equals(NOrderStatus.PACKED.toString())) {
                statusList.add(NOrderStatus.PACKED);
            } else if (state.equals(NOrderStatus.SHIPPED.toString())) {
                statusList.add(NOrderStatus.SHIPPED);
            } else if (state.equals(NOrderStatus.DELIVERED.toString())) {
                statusList.add(NOrderStatus.DELIVERED);
            } else if (state.equals(NOrderStatus.FAILED.toString())) {
                statusList.add(NOrderStatus.FAILED);
            } else if (state.equals(NOrderStatus.REFUND.toString())) {
                statusList.add(NOrderStatus.REFUND);
            }
        }
        return statusList;
    }

    /**
     * Recognises only ORDERED, PACKED, SHIPPED and DELIVERED. FAILED, REFUND and any
     * other string give null, which isValidState reports as invalid.
     */
    public static NOrderStatus convertStateToNOrderStatus(String state) {
        NOrderStatus status = null;
        // A null state throws NullPointerException here rather than returning null.
        if (state.equals(NOrderStatus.ORDERED.toString())) {
            status = NOrderStatus.ORDERED;
        } else if (state.equals(NOrderStatus.PACKED.toString())) {
            status = NOrderStatus.PACKED;
        } else if (state.equals(NOrderStatus.SHIPPED.toString())) {
            status = NOrderStatus.SHIPPED;
        } else if (state.equals(NOrderStatus.DELIVERED.toString())) {
            status = NOrderStatus.DELIVERED;
        }
        return status;
    }

    /**
     * Only tests for null. Paired with convertStateToNOrderStatus, it tells whether a string was
     * recognised.
     */
    public static boolean isValidState(NOrderStatus status) {
        return status != null;
    }
}
