/*
 * Holds the player details as plain nullable fields, each set through its own setter, with nothing
 * checked or required. playerInitTime is a boxed Long, so it stays null until it is set.
 */
package com.mux.stats.sdk.core.model;

/** Stand-in for Mux's CustomerPlayerData: what the app tells Mux about its player. */
public class CustomerPlayerData {
    private String propertyKey;
    private String viewerUserId;
    private String subPropertyId;
    private Long playerInitTime;

    public String getPropertyKey() { return propertyKey; }
    public void setPropertyKey(String propertyKey) { this.propertyKey = propertyKey; }
    public String getViewerUserId() { return viewerUserId; }
    public void setViewerUserId(String viewerUserId) { this.viewerUserId = viewerUserId; }
    public String getSubPropertyId() { return subPropertyId; }
    public void setSubPropertyId(String subPropertyId) { this.subPropertyId = subPropertyId; }
    public Long getPlayerInitTime() { return playerInitTime; }
    public void setPlayerInitTime(Long playerInitTime) { this.playerInitTime = playerInitTime; }

    /**
     * MuxStatsExoPlayer's constructor logs this text. It shows only the property key, viewer id
     * and sub-property id, prints "null" for any that is unset, and leaves out playerInitTime.
     */
    @Override
    public String toString() {
        return "player " + propertyKey + " viewer " + viewerUserId + " sub-property " + subPropertyId;
    }
}
