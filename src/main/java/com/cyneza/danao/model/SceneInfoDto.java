/*
 * Gson model for replies of type 22 in CommonShortTcpProcessor: author, Date and Time strings plus
 * a mode_list of SceneInfo. Because Gson maps by field name, the JSON keys must be "Date" and
 * "Time" with capitals. The nested builder assembles an instance by hand through a chain of calls.
 */
package com.cyneza.danao.model;

import java.util.List;

/**
 * @ Description: 编辑模式设置成功后，数据
 */

public class SceneInfoDto {

    private String author;

    private String Date;

    private String Time;

    private List<SceneInfo> mode_list;

    @Override public String toString() {
        return "SceneInfoDto{" +
            "author='" + author + '\'' +
            ", Date='" + Date + '\'' +
            ", Time='" + Time + '\'' +
            ", mode_list=" + mode_list +
            '}';
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public List<SceneInfo> getMode_list() {
        return mode_list;
    }

    public void setMode_list(List<SceneInfo> mode_list) {
        this.mode_list = mode_list;
    }

    /**
     * The builder is created only through aSceneInfoDto, since its constructor is private. Each
     * with call stores one value and returns the same builder for chaining.
     */
    public static final class SceneInfoDtoBuilder {
        private String author;

        private String Date;

        private String Time;

        private List<SceneInfo> mode_list;

        private SceneInfoDtoBuilder() {}

        public static SceneInfoDtoBuilder aSceneInfoDto() {
            return new SceneInfoDtoBuilder();
        }

        public SceneInfoDtoBuilder withAuthor(String author) {
            this.author = author;
            return this;
        }

        public SceneInfoDtoBuilder withDate(String Date) {
            this.Date = Date;
            return this;
        }

        public SceneInfoDtoBuilder withTime(String Time) {
            this.Time = Time;
            return this;
        }

        public SceneInfoDtoBuilder withMode_list(List<SceneInfo> mode_list) {
            this.mode_list = mode_list;
            return this;
        }

        /**
         * Each build makes a new SceneInfoDto from the current values, so one builder can produce
         * several. The mode_list reference is shared, not copied, and any unset field stays null.
         */
        public SceneInfoDto build() {
            SceneInfoDto sceneInfoDto = new SceneInfoDto();
            sceneInfoDto.setAuthor(author);
            sceneInfoDto.setDate(Date);
            sceneInfoDto.setTime(Time);
            sceneInfoDto.setMode_list(mode_list);
            return sceneInfoDto;
        }
    }
}
