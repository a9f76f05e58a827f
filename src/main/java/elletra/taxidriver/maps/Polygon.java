/*
 * Holds vertices in the order the Builder received them and tests points with the even-odd ray
 * rule. An empty polygon contains nothing.
 */
package elletra.taxidriver.maps;

import java.util.ArrayList;
import java.util.List;

public class Polygon {
	private final List<Point> vertices;

	private Polygon(List<Point> vertices) {
		this.vertices = vertices;
	}

	/** Ray casting: counts the edges crossed by a ray from the point towards +x. */
	public boolean contains(Point p) {
		boolean in = false;
		for (int i = 0, j = vertices.size() - 1; i < vertices.size(); j = i++) {
			Point a = vertices.get(i), b = vertices.get(j);
			// The side test skips horizontal edges, so b.y-a.y is never 0. For the square
			// (0,0),(2,0),(2,2),(0,2), point (1,1) crosses only the edge at x=2, so the result is
			// true.
			if ((a.y > p.y) != (b.y > p.y) && p.x < (b.x - a.x) * (p.y - a.y) / (b.y - a.y) + a.x) in = !in;
		}
		return in;
	}

	public static class Builder {
		private final List<Point> vertices = new ArrayList<>();

		public Builder addVertex(Point p) {
			vertices.add(p);
			return this;
		}

		public Polygon build() {
			return new Polygon(vertices);
		}
	}
}
