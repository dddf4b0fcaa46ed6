/*
 * Response to writing a note, with its data shaped as a NoteBook.Book.
 */
package com.norravia.note.bean;

import com.norravia.haopifu.BaseResponse;

import java.io.Serializable;

public class NoteWriteResult extends BaseResponse implements Serializable {
    public NoteBook.Book data;
}
