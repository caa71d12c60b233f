package net.miterix.conflux.cinema.spec;

import com.google.gson.JsonParser;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ConditionTest {

    static Condition cond(String json) {
        return Condition.parse(JsonParser.parseString(json));
    }

    @Test
    void parseLimits() {
        // eight levels below the root parse, a ninth does not
        String eight = "{\"not\":".repeat(8) + "{\"always\":0}" + "}".repeat(8);
        assertInstanceOf(Condition.Not.class, cond(eight));
        String nine = "{\"not\":".repeat(9) + "{\"always\":0}" + "}".repeat(9);
        assertEquals("condition nested too deeply", assertThrows(SpecException.class, () -> cond(nine)).getMessage());
        assertInstanceOf(Condition.All.class, cond("{\"all\":[" + "{\"always\":0},".repeat(31) + "{\"always\":0}]}"));
        for (String bad : List.of("{}", "{\"flag\":\"a\",\"tag\":\"b\"}", "{\"permission\":5}",
                "{\"permission\":\"2\"}", "{\"colour\":\"red\"}", "{\"flag\":\"\"}", "{\"seen\":\"Not An Id\"}",
                "{\"any\":[" + "{\"always\":0},".repeat(32) + "{\"always\":0}]}", "[]")) {
            assertThrows(SpecException.class, () -> cond(bad), bad);
        }
    }
}
