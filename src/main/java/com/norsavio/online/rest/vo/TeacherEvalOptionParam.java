/*
 * Immutable pair of an option id and its integer value, created by TeacherEvalParam.addOption.
 */
package com.norsavio.online.rest.vo;

public class TeacherEvalOptionParam {

    final String id;
    final int value;

    public TeacherEvalOptionParam(String id, int value) {
        this.id = id;
        this.value = value;
    }

}
