/*
 * Read-only audit batch record with batch, SKU, station group, status and pod numbers; getPodsStr
 * formats the pods for display.
 */
package com.evdera.admintool.Model;

import java.util.List;

public class AuditBatchDTO {
    private String batchId;
    private String sku;
    private String stationGroupId;
    private String status;
    private List<Integer> pods;
    public String getBatchId() {
        return batchId;
    }

    public String getSku() {
        return sku;
    }
    public String getStationGroupId() {
        return stationGroupId;
    }
    public String getStatus() {
        return status;
    }

    public List<Integer> getPods() {
        return pods;
    }

    /**
     * Joins the pods with a comma and a space, so [3, 17] gives "3, 17"; a null list gives an
     * empty string.
     */
    public String getPodsStr() {
        if (pods == null) {
            return "";
        }
        return String.join(", ", pods.stream().map(Object::toString).toList());
    }
}
