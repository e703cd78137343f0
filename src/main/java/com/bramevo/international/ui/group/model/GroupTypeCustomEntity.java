package com.bramevo.international.ui.group.model;

/**
 * One cell of the group type grid: its picture and its label.
 */
public class GroupTypeCustomEntity {
    public int imgID;
    public int textID;
}
