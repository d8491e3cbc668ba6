/*
 * Callback with one setter per kind of choice; an implementer receives each picked value as a
 * plain string.
 */
package jiguang.chat.utils.citychoose.view.myinterface;

/**
 * Receives the choice made in SelectAddressDialog.
 */
public interface SelectAddressInterface {

    void setAreaString(String area);

    void setTime(String time);

    void setGender(String gender);

    void setDistance(String distance);

    void setAge(String age);

    void setIndus(String indus);
}
