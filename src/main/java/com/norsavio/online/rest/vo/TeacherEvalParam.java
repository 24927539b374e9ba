/*
 * Pairs an evaluation id with its options. Each addOption call appends one TeacherEvalOptionParam
 * to a list that starts empty, in call order.
 */
package com.norsavio.online.rest.vo;

import java.util.ArrayList;
import java.util.List;

public class TeacherEvalParam {

    final String id;
    final List<TeacherEvalOptionParam> options;

    public TeacherEvalParam(String id) {
        this.id = id;
        this.options = new ArrayList<>();
    }

    public void addOption(String optionId, int optionValue) {
        this.options.add(new TeacherEvalOptionParam(optionId, optionValue));
    }
}
