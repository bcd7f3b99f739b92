package es.lanveto.csidos.cierraelpico;

/**
 * Clase para poder contener un registro
 * con sus puntuaciones extra y general
 */
public class Registro
{
	// atributos privados
	private int posicion;
	private String nick;
	private Long tiempo;
	private int puntosExtra;
	private Long puntuacionTotal;

	/**
	 * Constructor general parametrizado
	 * @param posicion
	 * @param nick
	 * @param tiempo
	 * @param puntosExtra
	 * @param puntuacionTotal
	 */
	public Registro(int posicion, String nick, Long tiempo, int puntosExtra, Long puntuacionTotal)
	{
		super();
		this.posicion = posicion;
		this.nick = nick;
		this.tiempo = tiempo;
		this.puntosExtra = puntosExtra;
		this.puntuacionTotal = puntuacionTotal;
	}

	/**
	 * Devuelve la posición
	 * @return
	 */
	public int getPosicion()
	{
		return posicion;
	}

	/**
	 * Pone la posición
	 * @param posicion
	 */
	public void setPosicion(int posicion)
	{
		this.posicion = posicion;
	}

	/**
	 * Devuelve el nick del usuario
	 * @return
	 */
	public String getNick()
	{
		return nick;
	}

	/**
	 * Pone el nick del usuario
	 * @param nick
	 */
	public void setNick(String nick)
	{
		this.nick = nick;
	}

	/**
	 * Devuelve el tiempo en milisegundos
	 * @return
	 */
	public Long getTiempo()
	{
		return tiempo;
	}

	/**
	 * Pone el tiempo en milisegundos
	 * @param tiempo
	 */
	public void setTiempo(Long tiempo)
	{
		this.tiempo = tiempo;
	}

	/**
	 * Devuelve los puntos extra
	 * @return
	 */
	public int getPuntosExtra()
	{
		return puntosExtra;
	}

	/**
	 * Pone los puntos extra
	 * @param puntosExtra
	 */
	public void setPuntosExtra(int puntosExtra)
	{
		this.puntosExtra = puntosExtra;
	}

	/**
	 * Devuelve la puntuación total
	 * @return
	 */
	public Long getPuntuacionTotal()
	{
		return puntuacionTotal;
	}

	/**
	 * Pone la puntuación total
	 * @param puntuacionTotal
	 */
	public void setPuntuacionTotal(Long puntuacionTotal)
	{
		this.puntuacionTotal = puntuacionTotal;
	}

	/**
	 * Pasa el valor (en ms) a un tiempo formateado hh:mm:ss
	 * @param valor
	 * @return
	 */
	public String getTiempoFormateado(Long valor)
	{
		// Truncates to whole seconds. For example, 3723000 ms gives 1 h with remainder 123000,
		// then 2 min with remainder 3000, then 3 s, so the result is "01:02:03".
		long hora, minuto, segundo, resto, resto2;

	    hora = valor / 3600000; // 1 hora = 3600000 ms
	    resto = valor % 3600000;
	    
	    minuto = resto / 60000; // 1 minuto = 60000 ms
	    resto2 = resto % 60000;
	    
	    segundo = resto2 / 1000; // 1 segundo = 1000 ms
	    
        // Only single digits get a leading zero. Values of 100 or more hours print every digit,
        // e.g. "123:00:00".
        String horaS = String.valueOf(hora);
        if (horaS.length() == 1 )
        {
        	horaS = "0" + horaS;
        }
        
        String minutoS = String.valueOf(minuto);
        if (minutoS.length() == 1 )
        {
        	minutoS = "0" + minutoS;
        }
        
        String segundoS = String.valueOf(segundo);
        if (segundoS.length() == 1 )
        {
        	segundoS = "0" + segundoS;
        }

	    return horaS + ":" + minutoS + ":" +
        		segundoS;
	}
}
