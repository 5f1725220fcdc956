package cn.bmob.v3;

/**
 * Stand-in for the Bmob cloud SDK (not served): a row of a table named after its subclass. Its
 * fields are filled by BmobQuery from the table's local JSON file.
 */
public class BmobObject {
}
