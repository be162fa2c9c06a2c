package com.gardatix.pinpoint.model;

/**
 * A tagged search shown in the tagged searches list.
 */
public class TagModel {
}
