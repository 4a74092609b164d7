/*
 * Holds collection target figures as floats: assigned target, total collected, pending target and
 * percentage, each read through a getter only.
 */
package com.ralvero.galaxyagro.model;

public class CollectionWiseTargetAchievement {

    float assignedCollectionTarget;
    float TotalCollection;
    /**
     * pendingTarget and percentage are stored as received; nothing here derives them from the
     * target and the total.
     */
    float pendingTarget;
    float percentage;

    public float getAssignedCollectionTarget() {
        return assignedCollectionTarget;
    }

    public float getTotalCollection() {
        return TotalCollection;
    }

    public float getPendingTarget() {
        return pendingTarget;
    }

    public float getPercentage() {
        return percentage;
    }
}
