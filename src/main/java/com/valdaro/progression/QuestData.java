package com.valdaro.progression;

/**
 * One configured quest. Gson reads and writes it in the quests section of config.json, so the field
 * names are the JSON keys.
 */
public class QuestData {

    private String id = "";
    private String name = "";
    private String description = "";
    // "mine", "collect" or "kill"
    private String type = "";
    // An item id, an entity type id, or "monster" for any hostile mob
    private String target = "";
    private int amount = 1;
    private double moneyReward = 0.0;

    /**
     * The no-arg constructor lets Gson run the field initializers, so keys missing from the file
     * keep these defaults.
     */
    public QuestData() {
    }

    public QuestData(String id, String name, String description, String type, String target, int amount, double moneyReward) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.type = type;
        this.target = target;
        this.amount = amount;
        this.moneyReward = moneyReward;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    public String getTarget() {
        return target;
    }

    public int getAmount() {
        return amount;
    }

    public double getMoneyReward() {
        return moneyReward;
    }
}
