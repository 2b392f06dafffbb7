package com.ellaza.mastercast.utils;

import android.util.Log;

import com.ellaza.mastercast.models.AudioModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * This is the JSONParser class to parse the web service responses and to get
 * the corresponding output either in List or String, filling the
 * corresponding model class based on tag names
 */
public class JSONParser {
    /**
     * This method is used to parse the audio list response and
     * returns an ArrayList of the extracted audio models
     * 
     * @param jsonString
     *            The JSON response of the web service
     * @param requestType
     *            The tag name which has the data to extract
     * @return The list of audio models found under the tag
     */

    public ArrayList<AudioModel> parseAudioList(String jsonString, String requestType) {

        JsonParser jParser = null;
        ArrayList<AudioModel> audiosList = new ArrayList<AudioModel>();
        AudioModel audioModel = null;
        // trim() runs before the try block, so a null jsonString throws NullPointerException to
        // the caller instead of returning an empty list.
        jsonString = jsonString.trim();
        try {
            JsonFactory jfactory = new JsonFactory();
            jParser = jfactory.createJsonParser(jsonString);
            // Ends at the first END_OBJECT that the inner loops have not already consumed,
            // normally the closing brace of the root object, or at the end of the input.
            while (true) {
                if (jParser.nextToken() == JsonToken.END_OBJECT || !jParser.hasCurrentToken())
                    break;
                // getText() is compared for any token, so a string value equal to requestType also
                // opens the array scan.
                if (requestType.equals(jParser.getText())) {
                    // For the first item, this nextToken takes START_ARRAY and the loop below
                    // takes START_OBJECT. For each later item, this call takes START_OBJECT
                    // itself. An item holding a nested object ends early at its inner closing
                    // brace.
                    while (true) {
                        if (jParser.nextToken() == JsonToken.END_ARRAY || !jParser.hasCurrentToken())
                            break;
                        while (true) {
                            if (jParser.nextToken() == JsonToken.END_OBJECT || !jParser.hasCurrentToken())
                                break;
                            // A new model starts only at "id", so "id" must come first in each
                            // item. A field before it hits a null or previous model.
                            if ("id".equals(jParser.getText())) {
                                audioModel = new AudioModel();
                                jParser.nextToken();
                                audioModel.setId("" + jParser.getText());
                            } else if ("title".equals(jParser.getText())) {
                                jParser.nextToken();
                                audioModel.setTitle(jParser.getText());
                            } else if ("description".equals(jParser.getText())) {
                                jParser.nextToken();
                                audioModel.setDesc(jParser.getText());
                            } else if ("create_time".equals(jParser.getText())) {
                                jParser.nextToken();
                                // For a "yyyy-MM-dd HH:mm:ss" value, the dd part becomes the date
                                // and MM becomes a short month name. A value of 10 characters or
                                // fewer sets neither.
                                if (jParser.getText().length()>10) {
                                    // date part "yyyy-mm-dd" before the space, split into its fields
                                    List<String> dd = Arrays.asList(Arrays
                                            .asList(jParser.getText().split(" ")).get(0).split("-"));
                                    audioModel.setDate("" + dd.get(2));
                                    // A non-numeric month throws NumberFormatException. The catch
                                    // below then ends parsing with the items collected so far.
                                    audioModel.setMonth("" + getMonth(Integer.parseInt(dd.get(1))));
                                }
                            } else if ("likes".equals(jParser.getText())) {
                                jParser.nextToken();
                                audioModel.setLikes("" + jParser.getIntValue());
                            } else if ("is_like".equals(jParser.getText())) {
                                jParser.nextToken();
                                // Any non-zero value counts as liked.
                                audioModel.setIsLike(jParser.getIntValue() != 0);
                            } else if ("play_count".equals(jParser.getText())) {
                                jParser.nextToken();
                                audioModel.setNumberOfTimesPlayed("" + jParser.getText());
                            } else if ("image_file".equals(jParser.getText())) {
                                jParser.nextToken();
                                audioModel.setImage(jParser.getText());
                            } else if ("audio_file".equals(jParser.getText())) {
                                jParser.nextToken();
                                audioModel.setAudioUrl(jParser.getText());
                                // The item is added only on "audio_file", so that key must come
                                // last. An item without it is dropped.
                                audiosList.add(audioModel);
                            }

                        }
                    }
                }
            }
        } catch (Exception exception) {
        }
        // After any exception this is the partial list built so far. It is never null.
        return audiosList;
    }

    /**
     * Maps 1 to 12 onto three-letter names. Any value outside that range becomes "Jan".
     */
    private String getMonth(int month) {
        String value = "";
        switch (month) {
            case 1:
                value = "Jan";
                break;
            case 2:
                value = "Feb";
                break;
            case 3:
                value = "Mar";
                break;
            case 4:
                value = "Apr";
                break;
            case 5:
                value = "May";
                break;
            case 6:
                value = "Jun";
                break;
            case 7:
                value = "Jul";
                break;
            case 8:
                value = "Aug";
                break;
            case 9:
                value = "Sep";
                break;
            case 10:
                value = "Oct";
                break;
            case 11:
                value = "Nov";
                break;
            case 12:
                value = "Dec";
                break;

            default:
                value = "Jan";
                break;
        }
        return value;
    }

    /**
     * This method is implemented for login response
     * 
     * @param jsonString
     * @return the user id, or an empty string if none was found
     */
    public String loginParse(String jsonString) {
        JsonParser jParser = null;
        String value = "";
        jsonString = jsonString.trim();
        try {
            JsonFactory jfactory = new JsonFactory();
            jParser = jfactory.createJsonParser(jsonString);
            while (true) {
                if (jParser.nextToken() == JsonToken.END_OBJECT || !jParser.hasCurrentToken())
                    break;
                // Walks through the echoed "post_data" object so that keys nested in it are not
                // read as "user_id".
                if ("post_data".equals(jParser.getText())) {
                    jParser.nextToken();
                    while (true) {
                        if (jParser.nextToken() == JsonToken.END_OBJECT || !jParser.hasCurrentToken())
                            break;
                        if ("User".equals(jParser.getText())) {
                            jParser.nextToken();
                            while (true) {
                                if (jParser.nextToken() == JsonToken.END_OBJECT || !jParser.hasCurrentToken())
                                    break;
                                if ("password".equals(jParser.getText())) {
                                    // skip the password value
                                    jParser.nextToken();
                                }
                            }
                        }
                    }

                } else if ("user_id".equals(jParser.getText())) {
                    jParser.nextToken();

                    // Text is read whether the value is a string or a number. A later "user_id"
                    // overwrites an earlier one.
                    value = jParser.getText();
                    Log.i("userid", jParser.getText());

                }

            }
        } catch (IOException ioException) {

        } catch (Exception e) {

        }

        // Empty when no "user_id" was found or parsing failed.
        return value;
    }
}
