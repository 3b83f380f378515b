/*
 * Registers handlers on a StandInServer for bus routes, stops, arrival estimates, food lists,
 * class timetables, absences and sample pages, each built by walking elements of the server's
 * "city" data section. Routes come back as JSON with URL-encoded values, stops, arrivals and foods
 * as XML, and timetables and samples as HTML. A lookup by route id, foods node, person id or
 * sample name throws StandInServer.NotFound when no element matches. A stop is marked terminal
 * when no stop of the same route and goBack value has a higher seq, and an arrival's Value is 1
 * only when the stop has a non-empty car attribute, else -1. Foods are paged from the 1-based
 * fromItemIndex for pageSize items, defaulting to item 1 and the whole list.
 */
package standin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Stand-in for the city's open-data APIs (Kaohsiung bus routes, stops and arrival times, foods,
 * student/teacher classes and absences) and the copy-query sample pages, computed from the
 * <city> section of data.xml.
 */
final class CityReplies {
    private CityReplies() {
    }

    static void register(StandInServer server) {
        Element city = server.data("city");
        server.path("/opendata/bus_lp", "application/json; charset=utf-8", request -> routes(city));
        server.path("/opendata/bus_stop_lp", "text/xml; charset=utf-8", request -> stops(city));
        server.path("/opendata/bus_estimatetime_lp", "text/xml; charset=utf-8",
                request -> arrivals(route(city, request.query("stopId"))));
        server.path("/opendata/foods_lp", "text/xml; charset=utf-8", request -> foods(city, request));
        server.path("/opendata/student_class_lp", "text/html; charset=utf-8",
                request -> classes(person(city, "student", request.query("id"))));
        server.path("/opendata/teacher_class_lp", "text/html; charset=utf-8",
                request -> classes(person(city, "teacher", request.query("id"))));
        server.path("/opendata/absence_class_lp", "application/json; charset=utf-8",
                request -> absences(person(city, "student", request.query("id"))));
        server.path("/samples", "text/html; charset=utf-8", request -> sample(city, request.path));
    }

    /** Every route as the bus_lp JSON array; each value URL-encoded, as the API sends it. */
    private static String routes(Element city) {
        StringBuilder out = new StringBuilder("[");
        for (Element route : StandInServer.elements(city, "route")) {
            out.append(out.length() > 1 ? "," : "").append('{')
                    .append(field("ID", route.getAttribute("id"))).append(',')
                    .append(field("ProviderId", route.getAttribute("provider"))).append(',')
                    .append(field("nameZh", route.getAttribute("name"))).append(',')
                    .append(field("gxcode", route.getAttribute("gxcode"))).append(',')
                    .append(field("ddesc", route.getAttribute("desc"))).append(',')
                    .append(field("departureZh", route.getAttribute("departure"))).append(',')
                    .append(field("destinationZh", route.getAttribute("destination"))).append('}');
        }
        return out.append(']').toString();
    }

    private static String field(String name, String value) {
        return '"' + name + "\":\"" + URLEncoder.encode(value, StandardCharsets.UTF_8) + '"';
    }

    /** Every stop of every route (routeId is the route's name), as bus_stop_lp XML. */
    private static String stops(Element city) {
        StringBuilder out = new StringBuilder("<BusStop>");
        for (Element route : StandInServer.elements(city, "route")) {
            List<Element> stops = StandInServer.elements(route, "stop");
            for (Element stop : stops) {
                out.append("<Stop Id=\"").append(stop.getAttribute("id"))
                        .append("\" routeId=\"").append(StandInServer.escape(route.getAttribute("name")))
                        .append("\" nameZh=\"").append(StandInServer.escape(stop.getAttribute("name")))
                        .append("\" seqNo=\"").append(stop.getAttribute("seq"))
                        .append("\" pgp=\"").append(stop.getAttribute("goBack"))
                        .append("\" terminal=\"").append(terminal(stops, stop) ? "1" : "0")
                        .append("\" districtId=\"\" latitude=\"").append(stop.getAttribute("latitude"))
                        .append("\" longitude=\"").append(stop.getAttribute("longitude"))
                        .append("\" EXTVoiceNO=\"").append(stop.getAttribute("id"))
                        .append("\" GoBack=\"").append(stop.getAttribute("goBack")).append("\"/>");
            }
        }
        return out.append("</BusStop>").toString();
    }

    /** The last stop of its direction. */
    private static boolean terminal(List<Element> stops, Element stop) {
        for (Element other : stops) {
            if (other.getAttribute("goBack").equals(stop.getAttribute("goBack"))
                    && Integer.parseInt(other.getAttribute("seq")) > Integer.parseInt(stop.getAttribute("seq"))) {
                return false;
            }
        }
        return true;
    }

    private static Element route(Element city, String id) throws StandInServer.NotFound {
        for (Element route : StandInServer.elements(city, "route")) {
            if (route.getAttribute("id").equals(id)) {
                return route;
            }
        }
        throw new StandInServer.NotFound("no route " + id);
    }

    /** The route's stops with the time the next bus comes; Value 1 when a bus is on its way (its plate in carId). */
    private static String arrivals(Element route) {
        StringBuilder out = new StringBuilder("<BusDynInfo><BusInfo>");
        for (Element stop : StandInServer.elements(route, "stop")) {
            String car = stop.getAttribute("car");
            out.append("<EstimateTime StopID=\"").append(stop.getAttribute("id"))
                    .append("\" SID=\"").append(stop.getAttribute("id"))
                    .append("\" StopName=\"").append(StandInServer.escape(stop.getAttribute("name")))
                    .append("\" GoBack=\"").append(stop.getAttribute("goBack"))
                    .append("\" seqNo=\"").append(stop.getAttribute("seq"))
                    .append("\" Value=\"").append(car.isEmpty() ? "-1" : "1")
                    .append("\" comeTime=\"").append(stop.getAttribute("come"))
                    .append("\" IVRNO=\"").append(stop.getAttribute("id"))
                    .append("\" carId=\"").append(StandInServer.escape(car))
                    .append("\" EXTVoiceNo=\"").append(stop.getAttribute("id")).append("\"/>");
        }
        return out.append("</BusInfo></BusDynInfo>").toString();
    }

    /** One page (fromItemIndex, pageSize) of a foods node as a list page; an unknown node is a 404. */
    private static String foods(Element city, StandInServer.Request request) throws StandInServer.NotFound {
        for (Element node : StandInServer.elements(city, "foods")) {
            if (node.getAttribute("node").equals(request.query("id"))) {
                List<Element> foods = StandInServer.elements(node, "food");
                int from = request.query("fromItemIndex").isEmpty() ? 1 : Integer.parseInt(request.query("fromItemIndex"));
                int size = request.query("pageSize").isEmpty() ? foods.size() : Integer.parseInt(request.query("pageSize"));
                int to = Math.min(foods.size(), from - 1 + size);
                StringBuilder out = new StringBuilder("<Root><UnitName>").append(StandInServer.escape(node.getAttribute("unit")))
                        .append("</UnitName><Template default=\"food\"/><PartiallyLoadInfo allItemCount=\"").append(foods.size())
                        .append("\" startItemIndex=\"").append(from).append("\" endItemIndex=\"").append(to).append("\"/><Articles>");
                for (int i = from - 1; i < to; i++) {
                    Element food = foods.get(i);
                    out.append("<Article targetType=\"map\" targetId=\"food").append(i + 1)
                            .append("\" latitude=\"").append(food.getAttribute("latitude"))
                            .append("\" longitude=\"").append(food.getAttribute("longitude"))
                            .append("\"><itemId>").append(i + 1).append("</itemId><title>")
                            .append(StandInServer.escape(food.getAttribute("title"))).append("</title><subtitle>")
                            .append(StandInServer.escape(food.getAttribute("subtitle"))).append("</subtitle></Article>");
                }
                return out.append("</Articles></Root>").toString();
            }
        }
        throw new StandInServer.NotFound("no foods node " + request.query("id"));
    }

    private static Element person(Element city, String kind, String id) throws StandInServer.NotFound {
        for (Element person : StandInServer.elements(city, kind)) {
            if (person.getAttribute("id").equals(id)) {
                return person;
            }
        }
        throw new StandInServer.NotFound("no " + kind + " " + id);
    }

    /** The person's class timetable as a page. */
    private static String classes(Element person) {
        StringBuilder out = new StringBuilder("<html><body><h3>").append(StandInServer.escape(person.getAttribute("name")))
                .append("</h3><table>");
        for (Element lesson : StandInServer.elements(person, "class")) {
            out.append("<tr><td>").append(StandInServer.escape(lesson.getAttribute("semester")))
                    .append("</td><td>").append(StandInServer.escape(lesson.getAttribute("name")))
                    .append("</td><td>").append(StandInServer.escape(lesson.getAttribute("time"))).append("</td></tr>");
        }
        return out.append("</table></body></html>").toString();
    }

    /** The student's absences: {"rows":[{"semester","className","dateAndSection"}]}. */
    private static String absences(Element student) {
        StringBuilder out = new StringBuilder("{\"rows\":[");
        List<Element> absences = StandInServer.elements(student, "absence");
        for (int i = 0; i < absences.size(); i++) {
            Element absence = absences.get(i);
            out.append(i > 0 ? "," : "").append("{\"semester\":").append(json(absence.getAttribute("semester")))
                    .append(",\"className\":").append(json(absence.getAttribute("className")))
                    .append(",\"dateAndSection\":").append(json(absence.getAttribute("dateAndSection"))).append('}');
        }
        return out.append("]}").toString();
    }

    /** A JSON string literal. */
    static String json(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < ' ') {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    /** /samples/<name>: the sample document of that name. */
    private static String sample(Element city, String path) throws StandInServer.NotFound {
        String name = path.substring(path.lastIndexOf('/') + 1);
        for (Element sample : StandInServer.elements(city, "sample")) {
            if (sample.getAttribute("name").equals(name)) {
                return "<html><body><h3>" + StandInServer.escape(sample.getAttribute("title")) + "</h3><p>"
                        + StandInServer.escape(sample.getTextContent()) + "</p></body></html>";
            }
        }
        throw new StandInServer.NotFound("no sample " + name);
    }
}
